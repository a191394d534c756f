package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per saved video. savedAt is epoch milliseconds; the newest save is listed first.
 */
@Entity(tableName = "saved_videos")
data class SavedVideoEntity(
    @PrimaryKey val videoId: String,
    val title: String,
    val thumbnailUrl: String,
    val channelTitle: String,
    val savedAt: Long
)
