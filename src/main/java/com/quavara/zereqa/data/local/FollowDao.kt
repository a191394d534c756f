/*
 * Declares Room queries for followed channels. It covers following, unfollowing by channel id,
 * watching whether one channel is followed, and listing all follows, most recent first.
 */
package com.quavara.zereqa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FollowDao {
    /**
     * REPLACE lets following an already followed channel overwrite its row, for example its
     * followedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun follow(follow: FollowEntity)

    @Query("DELETE FROM followed_channels WHERE channelId = :channelId")
    suspend fun unfollow(channelId: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true. The Flow emits again whenever
     * followed_channels changes.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM followed_channels WHERE channelId = :channelId)")
    fun isFollowing(channelId: String): Flow<Boolean>

    /**
     * Newest follows come first, by followedAt descending.
     */
    @Query("SELECT * FROM followed_channels ORDER BY followedAt DESC")
    fun getAllFollowedChannels(): Flow<List<FollowEntity>>
}
