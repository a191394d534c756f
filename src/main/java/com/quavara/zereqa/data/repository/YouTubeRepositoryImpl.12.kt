package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    private val videoDao: VideoDao,
    private val firestore: FirebaseFirestore
) : YouTubeRepository {

    override suspend fun getVideosBySeries(seriesId: String): List<VideoEntity> {
        // Read the cache before any network call so every failure path below can still return it.
        val cachedVideos = videoDao.getVideosBySeries(seriesId)
        try {
            // The collection-group query matches every "videos" subcollection, whatever parent
            // document it sits under.
            val snapshot = firestore.collectionGroup("videos")
                .whereEqualTo("seriesId", seriesId)
                .get()
                .await()
            var firestoreVideos = snapshot.documents.mapNotNull { doc ->
                val data = doc.data ?: return@mapNotNull null
                val id = doc.id
                // A missing or non-string category falls back to "Series".
                val category = data["category"] as? String ?: "Series"
                mapToEntity(id, data, category)
            }
            // An empty group result is not an error, so the category-specific path is tried here
            // instead of in the catch block.
            if (firestoreVideos.isEmpty()) {
                val series = getSeriesById(seriesId)
                if (series != null) {
                    val fallbackSnapshot = firestore.collection("video_categories")
                        .document("category_" + series.category)
                        .collection("videos")
                        .whereEqualTo("seriesId", seriesId)
                        .get()
                        .await()
                    firestoreVideos = fallbackSnapshot.documents.mapNotNull { doc ->
                        val data = doc.data ?: return@mapNotNull null
                        val id = doc.id
                        mapToEntity(id, data, series.category)
                    }
                }
            }
            // Documents without a numeric episodeNumber map to 0 and sort ahead of episode 1.
            val sortedVideos = firestoreVideos.sortedBy { it.episodeNumber }
            // A successful but empty lookup returns an empty list, not the cached videos.
            if (sortedVideos.isNotEmpty()) {
                videoDao.insertVideos(sortedVideos)
            }
            return sortedVideos
        } catch (e: Exception) {
            val series = try {
                getSeriesById(seriesId)
            } catch (e2: Exception) {
                return cachedVideos
            }
            // An unknown series yields an empty list even when the cache has entries.
            if (series == null) return emptyList()
            val fallbackSnapshot = try {
                firestore.collection("video_categories")
                    .document("category_" + series.category)
                    .collection("videos")
                    .whereEqualTo("seriesId", seriesId)
                    .get()
                    .await()
            } catch (e3: Exception) {
                return cachedVideos
            }
            return try {
                val fallbackVideos = fallbackSnapshot.documents.mapNotNull { doc ->
                    val data = doc.data ?: return@mapNotNull null
                    val id = doc.id
                    mapToEntity(id, data, series.category)
                }.sortedBy { it.episodeNumber }
                if (fallbackVideos.isNotEmpty()) {
                    videoDao.insertVideos(fallbackVideos)
                }
                fallbackVideos
            } catch (e4: Exception) {
                cachedVideos
            }
        }
    }

    /**
     * Served only from the local cache, with no Firestore call.
     */
    override suspend fun getAllSeriesVideos(limit: Int): List<VideoEntity> {
        return videoDao.getAllSeriesVideos(limit)
    }

    /**
     * Missing or wrongly typed fields get defaults. Any Number is accepted and narrowed, so 3.9
     * becomes episode 3. A missing timestamp takes the current time, so mapping the same document
     * twice can differ.
     */
    private fun mapToEntity(id: String, map: Map<String, Any>, category: String): VideoEntity =
        VideoEntity(
            id = id,
            title = map["title"] as? String ?: "",
            description = map["description"] as? String ?: "",
            thumbnailUrl = map["thumbnailUrl"] as? String ?: "",
            channelTitle = map["channelTitle"] as? String ?: "",
            channelId = map["channelId"] as? String ?: "",
            duration = map["duration"] as? String ?: "PT0S",
            viewCount = map["viewCount"] as? String ?: "0",
            likeCount = map["likeCount"] as? String ?: "0",
            category = category,
            contentType = map["contentType"] as? String ?: "SINGLE",
            seriesId = map["seriesId"] as? String,
            episodeNumber = (map["episodeNumber"] as? Number)?.toInt() ?: 0,
            isLiked = map["isLiked"] as? Boolean ?: false,
            appLikeCount = (map["appLikeCount"] as? Number)?.toLong() ?: 0L,
            appCommentCount = (map["appCommentCount"] as? Number)?.toLong() ?: 0L,
            appShareCount = (map["appShareCount"] as? Number)?.toLong() ?: 0L,
            timestamp = (map["timestamp"] as? Number)?.toLong() ?: System.currentTimeMillis()
        )

    private fun entityToMap(entity: VideoEntity): Map<String, Any> {
        return mutableMapOf<String, Any>(
            "id" to entity.id,
            "title" to entity.title,
            "description" to entity.description,
            "thumbnailUrl" to entity.thumbnailUrl,
            "channelTitle" to entity.channelTitle,
            "channelId" to entity.channelId,
            "duration" to entity.duration,
            "viewCount" to entity.viewCount,
            "likeCount" to entity.likeCount,
            "isLiked" to entity.isLiked,
            "appLikeCount" to entity.appLikeCount,
            "appCommentCount" to entity.appCommentCount,
            "appShareCount" to entity.appShareCount,
            "category" to entity.category,
            "contentType" to entity.contentType,
            "timestamp" to entity.timestamp
        ).apply {
            // A null seriesId is stored as an empty string because the map holds no nulls.
            put("seriesId", entity.seriesId ?: "")
            put("episodeNumber", entity.episodeNumber)
        }
    }

    companion object {
    }
}
