package com.quavara.zereqa.data.local

/**
 * Defaults are evaluated on each construction, while copy() keeps the existing lastWatched unless
 * one is passed.
 */
data class WatchHistoryEntity(
    val videoId: String,
    val title: String,
    val thumbnailUrl: String,
    val channelTitle: String,
    val lastPosition: Float = 0f,
    val totalDuration: Float = 0f,
    val lastWatched: Long = System.currentTimeMillis()
)
