/*
 * Room row for comment_replies. Each reply points at its comment and video by id string.
 */
package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "comment_replies")
data class CommentReplyEntity(
    @PrimaryKey val id: String,
    val commentId: String,
    val videoId: String,
    val text: String,
    val timestamp: Long = System.currentTimeMillis()
)
