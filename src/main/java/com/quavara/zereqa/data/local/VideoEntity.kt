/*
 * Room row for the videos table: source counts kept as strings beside app-side Long counters, with
 * contentType, seriesId and episodeNumber grouping episodes for VideoDao's series and next-episode
 * queries.
 */
package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videos")
data class VideoEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String,
    val channelTitle: String,
    val channelId: String,
    val duration: String,
    val viewCount: String,
    val likeCount: String,
    val category: String,
    val contentType: String = "SINGLE",
    val seriesId: String? = null,
    val episodeNumber: Int = 0,
    val isLiked: Boolean = false,
    val appLikeCount: Long = 0L,
    val appCommentCount: Long = 0L,
    val appShareCount: Long = 0L,
    val timestamp: Long = System.currentTimeMillis()
)
