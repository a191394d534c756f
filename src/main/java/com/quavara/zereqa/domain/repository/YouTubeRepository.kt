/*
 * Declares the data contract for series, videos, comments, follows, reports, playback history,
 * saved videos and short-form feeds. Suspend functions hand back a single result. Functions
 * returning Flow let callers observe values as they change. Import and add operations wrap their
 * outcome in Result, so a caller checks success or failure instead of assuming the call worked.
 */
package com.quavara.zereqa.domain.repository

import com.quavara.zereqa.data.local.CommentEntity
import com.quavara.zereqa.data.local.CommentReplyEntity
import com.quavara.zereqa.data.local.FollowEntity
import com.quavara.zereqa.data.local.ReportEntity
import com.quavara.zereqa.data.local.SavedVideoEntity
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.local.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow

interface YouTubeRepository {
    suspend fun addPlaylist(playlistId: String, seriesName: String, category: String, thumbnail: String?): Result<Unit>
    suspend fun deleteSeries(seriesId: String)
    suspend fun addReply(commentId: String, videoId: String, text: String)
    
    // User Stats & Interactions
    suspend fun toggleLike(videoId: String)
    suspend fun onVideoViewed(videoId: String)
    suspend fun onVideoShared(videoId: String)
    
    // Series Queries
    fun getAllSeries(): Flow<List<SeriesEntity>>
    /**
     * The pair is nullable, so every caller must handle the case where no episode is returned for
     * the series.
     */
    suspend fun getLastWatchedEpisodeForSeries(seriesId: String): Pair<VideoEntity, Float>?
    
    // Admin Actions
    suspend fun deleteVideo(videoId: String)
    suspend fun getSeriesById(id: String): SeriesEntity?
    suspend fun getVideoById(id: String): VideoEntity?
    suspend fun getVideosByCategory(category: String): List<VideoEntity>
    suspend fun getVideosBySeries(seriesId: String): List<VideoEntity>
    suspend fun toggleFollow(channelId: String, channelTitle: String)
    suspend fun reportContent(targetId: String, type: String, reason: String)
    suspend fun getAllReports(): Flow<List<ReportEntity>>
    fun isFollowing(channelId: String): Flow<Boolean>
    fun getAllFollows(): Flow<List<FollowEntity>>

    // Playback History
    suspend fun savePlaybackProgress(videoId: String, position: Float, duration: Float)
    /**
     * The return type is a non-null Float, so callers get a number even for a video that has no
     * saved entry.
     */
    suspend fun getPlaybackProgress(videoId: String): Float
    suspend fun getRecentlyWatched(): List<WatchHistoryEntity>

    // Saved Videos
    suspend fun saveVideo(videoId: String)
    suspend fun unsaveVideo(videoId: String)
    suspend fun isVideoSaved(videoId: String): Boolean
    suspend fun getSavedVideos(): List<SavedVideoEntity>

    // Short-form videos
    fun getShortsFeed(query: String, isFeed: Boolean = false): Flow<Result<List<VideoEntity>>>
    suspend fun refreshShortsFeed(query: String)

    // Import helpers
    suspend fun importBulkShorts(category: String, limit: Int = 200): Result<Int>
    suspend fun addRandomVideos(sourceId: String, sourceType: String, count: Int, category: String): Result<Unit>
    
    suspend fun addSingleVideo(videoId: String, category: String): Result<Unit>
    /**
     * These listing queries take a limit, defaulting to 100 here and to 20 for popular,
     * recommended and latest videos.
     */
    suspend fun getAllSeriesVideos(limit: Int = 100): List<VideoEntity>
    suspend fun getPopularVideos(limit: Int = 20): List<VideoEntity>
    suspend fun getRecommendedVideos(limit: Int = 20): List<VideoEntity>
    suspend fun getLatestVideos(limit: Int = 20): List<VideoEntity>

    // Comments
    fun getComments(videoId: String): Flow<List<CommentEntity>>
    suspend fun addComment(videoId: String, text: String)
    suspend fun likeComment(commentId: String)
    suspend fun deleteComment(commentId: String)
    fun getReplies(commentId: String): Flow<List<CommentReplyEntity>>
}
