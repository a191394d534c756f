/*
 * Declares the reply queries that Room implements. It covers writing a reply, watching one
 * comment's replies in order, and deleting a reply by its id.
 */
package com.quavara.zereqa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CommentReplyDao {
    /**
     * REPLACE means a reply with an existing id overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReply(reply: CommentReplyEntity)

    /**
     * Oldest first, the opposite of the comment lists. A thread reads top to bottom.
     */
    @Query("SELECT * FROM comment_replies WHERE commentId = :commentId ORDER BY timestamp ASC")
    fun getRepliesForComment(commentId: String): Flow<List<CommentReplyEntity>>

    /**
     * Deleting an id with no matching row changes nothing.
     */
    @Query("DELETE FROM comment_replies WHERE id = :replyId")
    suspend fun deleteReply(replyId: String)
}
