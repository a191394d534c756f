/*
 * Suspend Room queries over three tables: saved_videos, the videos catalogue with app-side
 * counters, and watch_history progress rows. Inserts use REPLACE, so a row that conflicts on its
 * key is overwritten whole. Feed queries filter videos against watch_history with NOT IN
 * subqueries, and several treat position divided by durationMs below 0.999 as unfinished, dividing
 * by 1.0 when durationMs is not positive. A history row must exist, via markAsWatched, before
 * updatePlaybackProgress can change it.
 */
package com.quavara.zereqa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VideoDao {
    @Query("SELECT * FROM saved_videos ORDER BY timestamp DESC")
    suspend fun getSavedVideos(): List<SavedVideoEntity>

    @Query("SELECT * FROM saved_videos WHERE id = :id")
    suspend fun getSavedVideoById(id: String): SavedVideoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveVideo(video: SavedVideoEntity)

    @Query("DELETE FROM saved_videos WHERE id = :videoId")
    suspend fun unsaveVideo(videoId: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM saved_videos WHERE id = :videoId)")
    suspend fun isVideoSaved(videoId: String): Boolean

    /**
     * Existing ids are overwritten whole, so the app counters and isLiked in the incoming entities
     * replace the stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVideos(videos: List<VideoEntity>)

    @Query("SELECT * FROM videos ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getLatestVideos(limit: Int): List<VideoEntity>

    @Query("SELECT * FROM videos WHERE category = :category ORDER BY timestamp DESC")
    suspend fun getVideosByCategory(category: String): List<VideoEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun markAsWatched(history: WatchHistoryEntity)

    /**
     * Removes history rows for the video; the videos row itself stays.
     */
    @Query("DELETE FROM watch_history WHERE videoId = :videoId")
    suspend fun deleteVideo(videoId: String)

    /**
     * Drops the one history row with the smallest timestamp; does nothing on an empty table.
     */
    @Query("DELETE FROM watch_history WHERE id IN (SELECT id FROM watch_history ORDER BY timestamp ASC LIMIT 1)")
    suspend fun deleteOldestHistory()

    @Query("""
        UPDATE watch_history 
        SET lastPlaybackPosition = :position, durationMs = :duration, timestamp = :timestamp
        WHERE videoId = :videoId
    """)
    /**
     * Only updates existing rows, and refreshing timestamp moves the video to the front of
     * getRecentlyWatched.
     */
    suspend fun updatePlaybackProgress(videoId: String, position: Float, duration: Float, timestamp: Long = System.currentTimeMillis())

    /**
     * Returns null when there is no row; position 30 over durationMs 120 gives 0.25, while
     * durationMs 0 returns the raw position.
     */
    @Query("SELECT lastPlaybackPosition / CASE WHEN durationMs > 0 THEN durationMs ELSE 1.0 END FROM watch_history WHERE videoId = :videoId")
    suspend fun getPlaybackProgress(videoId: String): Float?

    @Query("""
        SELECT * FROM videos 
        WHERE appViewCount = 0 
        AND id NOT IN (
            SELECT videoId FROM watch_history 
            WHERE lastPlaybackPosition >= :threshold 
            AND lastPlaybackPosition < durationMs * 0.999
        )
        ORDER BY timestamp DESC
    """)
    /**
     * Keeps never-viewed videos unless they are in progress: with threshold 5000 and durationMs
     * 100000, position 50000 is excluded, while 1000 or 99950 stays.
     */
    suspend fun getHomeFeedVideos(threshold: Long): List<VideoEntity>

    @Query("""
        SELECT * FROM videos 
        WHERE id NOT IN (SELECT id FROM watch_history)
        ORDER BY 
            CASE WHEN appShareCount > 0 THEN 1 ELSE 2 END ASC, 
            timestamp DESC LIMIT :limit
    """)
    /**
     * Shared videos sort ahead of unshared ones, newest first within each group; the subquery
     * compares against watch_history.id.
     */
    suspend fun getRecommendedVideos(limit: Int): List<VideoEntity>

    @Query("SELECT * FROM videos ORDER BY appViewCount DESC LIMIT :limit")
    suspend fun getPopularVideos(limit: Int): List<VideoEntity>

    /**
     * Position 30 of 120 (0.25) is listed, while 119.9 of 120 (0.99917) and position 0 are not.
     */
    @Query("SELECT * FROM watch_history WHERE (lastPlaybackPosition / CASE WHEN durationMs > 0 THEN durationMs ELSE 1.0 END) < 0.999 AND lastPlaybackPosition > 0 ORDER BY timestamp DESC")
    suspend fun getRecentlyWatched(): List<WatchHistoryEntity>

    @Query("SELECT * FROM videos WHERE id = :id")
    suspend fun getVideoById(id: String): VideoEntity?

    @Query("UPDATE videos SET appViewCount = appViewCount + 1 WHERE id = :videoId")
    suspend fun incrementViewCount(videoId: String)

    /**
     * MAX clamps at zero: a count of 0 with delta -1 stays 0.
     */
    @Query("UPDATE videos SET appLikeCount = MAX(0, appLikeCount + :delta), isLiked = :isLiked WHERE id = :videoId")
    suspend fun updateLikeStatus(videoId: String, isLiked: Boolean, delta: Int)

    @Query("SELECT id FROM videos")
    suspend fun getAllVideoIds(): List<String>

    /**
     * Matches the history row's own id, not videoId.
     */
    @Query("SELECT * FROM watch_history WHERE id = :id")
    suspend fun getHistoryVideoById(id: String): WatchHistoryEntity?

    @Query("UPDATE videos SET appCommentCount = appCommentCount + 1 WHERE id = :videoId")
    suspend fun incrementCommentCount(videoId: String)

    @Query("UPDATE videos SET appShareCount = appShareCount + 1 WHERE id = :videoId")
    suspend fun incrementShareCount(videoId: String)

    @Query("""
        SELECT * FROM videos 
        WHERE category = :category 
        AND appViewCount = 0 
        AND id NOT IN (
            SELECT videoId FROM watch_history 
            WHERE lastPlaybackPosition >= :threshold 
            AND lastPlaybackPosition < durationMs * 0.999
        ) 
        LIMIT 10
    """)
    /**
     * Same in-progress filter as getHomeFeedVideos within one category; at most 10 rows, with no
     * ORDER BY.
     */
    suspend fun getEligibleVideos(category: String, threshold: Long): List<VideoEntity>

    @Query("SELECT * FROM videos WHERE seriesId = :seriesId ORDER BY episodeNumber ASC")
    suspend fun getVideosBySeries(seriesId: String): List<VideoEntity>

    @Query("""
        SELECT * FROM videos 
        WHERE contentType IN ('SERIES', 'MOVIE')
        AND id NOT IN (
            SELECT videoId FROM watch_history 
            WHERE (lastPlaybackPosition / CASE WHEN durationMs > 0 THEN durationMs ELSE 1.0 END) < 0.999
        )
        ORDER BY timestamp DESC LIMIT :limit
    """)
    /**
     * Keeps SERIES and MOVIE videos that are unwatched or whose history ratio reached 0.999; any
     * unfinished history row excludes them.
     */
    suspend fun getAllSeriesVideos(limit: Int): List<VideoEntity>

    /**
     * Latest history row for the series, or null.
     */
    @Query("SELECT * FROM watch_history WHERE seriesId = :seriesId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastWatchedHistoryForSeries(seriesId: String): WatchHistoryEntity?

    @Query("SELECT * FROM videos WHERE seriesId = :seriesId AND episodeNumber > :currentEpisode ORDER BY episodeNumber ASC LIMIT 1")
    suspend fun getNextEpisode(seriesId: String, currentEpisode: Int): VideoEntity?

    @Query("DELETE FROM saved_videos")
    suspend fun clearAll()
}
