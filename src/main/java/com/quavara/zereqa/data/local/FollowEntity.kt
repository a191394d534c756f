package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per followed channel. followedAt defaults to construction time in epoch milliseconds.
 */
@Entity(tableName = "followed_channels")
data class FollowEntity(
    @PrimaryKey val channelId: String,
    val channelTitle: String,
    val followedAt: Long = System.currentTimeMillis()
)
