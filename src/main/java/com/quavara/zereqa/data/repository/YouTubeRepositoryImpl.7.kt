package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {

    companion object

    private suspend fun ensureAdmin() {
        if (!authRepository.isCurrentUserAdmin()) {
            throw Exception("Unauthorized: Admin session required")
        }
    }

    override suspend fun addSingleVideo(videoId: String, category: String): Result<Unit> {
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            // Runs inside the try, so a non-admin caller gets Result.failure instead of an
            // exception.
            ensureAdmin()
            val response = apiService.getVideoDetails(id = videoId, key = "YOUR_YOUTUBE_API_KEY")
            // A null or empty items list counts as an unknown video.
            val videoItem = response.items?.firstOrNull() ?: return Result.failure(Exception("Video not found"))
            
            val snippet = videoItem.snippet ?: return Result.failure(Exception("Metadata not found"))
            // Missing fields fall back to empty strings, "PT0S" or "0". The description keeps at
            // most 150 characters.
            val entity = VideoEntity(
                videoId = videoId,
                title = snippet.title ?: "",
                description = snippet.description?.take(150) ?: "",
                thumbnailUrl = snippet.thumbnails?.high?.url ?: "",
                channelTitle = snippet.channelTitle ?: "",
                channelId = snippet.channelId ?: "",
                duration = videoItem.contentDetails?.duration ?: "PT0S",
                viewCount = videoItem.statistics?.viewCount ?: "0",
                likeCount = videoItem.statistics?.likeCount ?: "0",
                category = normalizedCategory,
                timestamp = System.currentTimeMillis()
            )

            // The same normalized category names both this path and the cached row.
            val collectionRef = firestore.collection("video_categories")
                .document("category_$normalizedCategory")
                .collection("videos")
                
            val data = entityToMap(entity).apply {
                put("createdBy", authRepository.getCurrentUserId() ?: "unknown")
                put("adminType", "authorized")
            }
            
            // Firestore is written before Room, so a failed remote write leaves the local cache
            // unchanged and returns a failure. set() replaces any document already stored under
            // this videoId.
            collectionRef.document(videoId).set(data).await()
            videoDao.insertVideos(listOf(entity))
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
