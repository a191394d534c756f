/*
 * Room row for one watched video, keyed by videoId, holding display text and playback progress.
 */
package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastWatched defaults to the creation time in epoch milliseconds, and both progress fields start
 * at zero.
 */
@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey val videoId: String,
    val title: String,
    val thumbnailUrl: String,
    val channelTitle: String,
    val lastPosition: Float = 0f,
    val totalDuration: Float = 0f,
    val lastWatched: Long = System.currentTimeMillis()
)
