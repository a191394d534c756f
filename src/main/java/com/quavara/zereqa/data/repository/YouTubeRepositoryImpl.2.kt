package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.SavedVideoEntity
import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.local.WatchHistoryEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository

class YouTubeRepositoryImpl(
    private val videoDao: VideoDao,
    private val seriesDao: SeriesDao
) : YouTubeRepository {



    override suspend fun onVideoViewed(videoId: String) {
        // Without metadata nothing is recorded, neither history nor view count.
        val metadata = findVideoMetadata(videoId) ?: return

        // Progress starts at 0 here; savePlaybackProgress later writes real values for the same
        // videoId.
        val historyItem = WatchHistoryEntity(
            videoId = videoId,
            title = metadata.title,
            thumbnailUrl = metadata.thumbnailUrl,
            channelTitle = metadata.channelTitle,
            lastPosition = 0f,
            totalDuration = 0f,
            watchedAt = System.currentTimeMillis()
        )
        videoDao.markAsWatched(historyItem)
        // Trimming runs after the insert, so the new entry is included.
        videoDao.deleteOldestHistory()

        val video = videoDao.getVideoById(videoId)
        if (video?.contentType == "SERIES" && video.seriesId != null) {
            seriesDao.updateLastWatchedEpisode(video.seriesId, videoId)
        }

        val currentViews = video?.viewCount?.toLongOrNull() ?: 0L
        videoDao.incrementViewCount(videoId)
        
        // Sync view count to Firestore
        updateFirestoreCount(videoId, "viewCount", 1L)
    }

    override suspend fun savePlaybackProgress(videoId: String, position: Float, duration: Float) {
        if (videoId.isBlank()) return
        // Within 10 seconds of the end counts as finished, so progress is stored as 0 and the next
        // play starts over. For example, duration 600 and position 595 give 0, while position 580
        // is kept. A zero or negative duration never resets.
        val finalPos = if (duration > 0 && (duration - position) < 10f) 0f else position
        val metadata = findVideoMetadata(videoId) ?: return
        val item = WatchHistoryEntity(videoId, metadata.title, metadata.thumbnailUrl, metadata.channelTitle, finalPos, duration, System.currentTimeMillis())
        videoDao.markAsWatched(item)
    }

    override suspend fun getPlaybackProgress(videoId: String): Float {
        return videoDao.getPlaybackProgress(videoId) ?: 0f
    }

    override suspend fun getLastWatchedEpisodeForSeries(seriesId: String): Pair<VideoEntity, Float>? {
        val lastHistory = videoDao.getLastWatchedHistoryForSeries(seriesId) ?: return null
        val lastVideo = videoDao.getVideoById(lastHistory.videoId) ?: return null
        // Uses the same 10-second rule: a finished episode resumes at the next episode from the
        // start, or restarts the last one when no next episode exists.
        if (lastHistory.totalDuration > 0 && (lastHistory.totalDuration - lastHistory.lastPosition) < 10f) {
            val next = videoDao.getNextEpisode(seriesId, lastVideo.episodeNumber)
            return if (next != null) Pair(next, 0f) else Pair(lastVideo, 0f)
        }
        return Pair(lastVideo, lastHistory.lastPosition)
    }

    override suspend fun getRecentlyWatched(): List<WatchHistoryEntity> {
        return videoDao.getRecentlyWatched()
    }

    override suspend fun saveVideo(videoId: String) {
        val metadata = findVideoMetadata(videoId) ?: return
        val saved = SavedVideoEntity(videoId, metadata.title, metadata.thumbnailUrl, metadata.channelTitle, System.currentTimeMillis())
        videoDao.saveVideo(saved)
    }

    override suspend fun unsaveVideo(videoId: String) {
        videoDao.unsaveVideo(videoId)
    }

    override suspend fun getSavedVideos(): List<SavedVideoEntity> {
        return videoDao.getSavedVideos()
    }

    override suspend fun isVideoSaved(videoId: String): Boolean {
        return videoDao.isVideoSaved(videoId)
    }
}
