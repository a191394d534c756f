/*
 * Room row for the comments table, keyed by id. Display name, likes and timestamp fall back to
 * defaults when omitted.
 */
package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp default is read from the clock each time an instance is built without one.
 */
@Entity(tableName = "comments")
data class CommentEntity(
    @PrimaryKey val id: String,
    val videoId: String,
    val text: String,
    val userDisplayName: String = "User",
    val likes: Int = 0,
    val timestamp: Long = System.currentTimeMillis()
)
