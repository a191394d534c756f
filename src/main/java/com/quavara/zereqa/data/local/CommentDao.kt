/*
 * Room interface for the comments table. Both inserts replace any comment whose id already exists,
 * and both queries return Flows that list comments newest first and re-emit after writes. Likes
 * and deletes act on a single id and change nothing when that id is absent.
 */
package com.quavara.zereqa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CommentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComment(comment: CommentEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComments(comments: List<CommentEntity>)

    @Query("SELECT * FROM comments WHERE videoId = :videoId ORDER BY timestamp DESC")
    fun getCommentsForVideo(videoId: String): Flow<List<CommentEntity>>

    @Query("SELECT * FROM comments ORDER BY timestamp DESC")
    fun getAllCommentsForModeration(): Flow<List<CommentEntity>>

    /**
     * The increment happens inside a single UPDATE statement, so two likes made in quick
     * succession both count.
     */
    @Query("UPDATE comments SET likes = likes + 1 WHERE id = :commentId")
    suspend fun likeComment(commentId: String)

    @Query("DELETE FROM comments WHERE id = :commentId")
    suspend fun deleteComment(commentId: String)
}
