/*
 * Room row for series_history keyed by id, holding an optional last-watched episode id and a
 * creation-time timestamp by default.
 */
package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "series_history")
data class SeriesEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String,
    val category: String,
    val lastWatchedEpisodeId: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
