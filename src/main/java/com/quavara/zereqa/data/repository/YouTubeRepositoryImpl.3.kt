package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    private val videoDao: VideoDao,
    private val seriesDao: SeriesDao,
    private val firestore: FirebaseFirestore
) : YouTubeRepository {
    override suspend fun getVideoById(id: String): VideoEntity? {
        val local = videoDao.getVideoById(id)
        // The local cache wins; Firestore is read only on a miss, and a hit is cached for later
        // calls.
        if (local != null) return local
        
        return try {
            // This searches every "videos" collection for a matching "id" field and keeps only the
            // first match.
            val query = firestore.collectionGroup("videos").whereEqualTo("id", id).get().await()
            val doc = query.documents.firstOrNull()
            if (doc != null) {
                val entity = mapToEntity(doc.id, doc.data ?: emptyMap(), "DeepLink")
                videoDao.insertVideos(listOf(entity))
                entity
            } else null
        } catch (e: Exception) {
            // Any failure returns null, the same as a video that does not exist.
            null
        }
    }

    override suspend fun getSeriesById(id: String): SeriesEntity? {
        val local = seriesDao.getSeriesById(id)
        if (local != null) return local

        return try {
            val doc = firestore.collection("series").document(id).get().await()
            if (doc.exists()) {
                // A document that exists but has no data returns null and is not cached.
                val data = doc.data ?: return null
                val entity = SeriesEntity(
                    id = doc.id,
                    title = data["title"] as? String ?: "",
                    description = data["description"] as? String ?: "",
                    thumbnailUrl = data["thumbnailUrl"] as? String ?: "",
                    category = data["category"] as? String ?: "",
                    timestamp = (data["timestamp"] as? Number)?.toLong() ?: System.currentTimeMillis()
                )
                seriesDao.insertSeries(entity)
                entity
            } else null
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getVideosByCategory(category: String): List<VideoEntity> {
        val normalizedCategory = getNormalizedCategory(category)
        return videoDao.getVideosByCategory(normalizedCategory)
    }

    override suspend fun getLatestVideos(limit: Int): List<VideoEntity> = videoDao.getLatestVideos(limit)

    override suspend fun getPopularVideos(limit: Int): List<VideoEntity> = videoDao.getPopularVideos(limit)

    override suspend fun getRecommendedVideos(limit: Int): List<VideoEntity> = videoDao.getRecommendedVideos(limit)

    override suspend fun toggleLike(videoId: String) {
        var video = videoDao.getVideoById(videoId)
        
        // If this is a Series ID, the video might not be in VideoDao.
        if (video == null) {
            val series = seriesDao.getSeriesById(videoId)
            if (series != null) {
                // Treat the series as a video so it can be liked like one
                video = VideoEntity(
                    series.id,
                    series.title,
                    series.description,
                    series.thumbnailUrl,
                    "Series",
                    "",
                    "Playlist",
                    "0",
                    "0",
                    series.category,
                    "SERIES",
                    series.id
                )
                // Cache it locally so the like status can be stored
                videoDao.insertVideos(listOf(video))
            }
        }

        // Unknown ids change nothing, locally or in Firestore.
        if (video != null) {
            val newLikedStatus = !video.isLiked
            // The delta comes from the status before the toggle, so unliking sends -1 and liking
            // sends +1, and Firestore gets the same delta as the local row.
            val likeDelta = if (video.isLiked) -1 else 1
            
            // Local update
            videoDao.updateLikeStatus(videoId, newLikedStatus, likeDelta)
            
            // Sync with Firestore
            updateFirestoreCount(videoId, "appLikeCount", likeDelta.toLong())
        }
    }

}
