package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

// addRandomVideos searches YouTube for videos, loads their details,
// stores them in the Firestore category collection and then in the local video database.
// Members used here but declared elsewhere in the class:
//   private fun getNormalizedCategory(category: String): String
//   private suspend fun ensureAdmin()
//   private fun entityToMap(entity: VideoEntity): MutableMap<String, Any>
class YouTubeRepositoryImpl @Inject constructor(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {



    companion object {
        private const val API_KEY = "YOUR_YOUTUBE_API_KEY"
    }


    override suspend fun addRandomVideos(
        sourceId: String,
        sourceType: String,
        count: Int,
        category: String
    ): Result<Unit> {
        // This runs outside the try, so an exception here is thrown to the caller rather than
        // returned as Result.failure.
        val normalizedCat = getNormalizedCategory(category)
        return try {
            ensureAdmin()

            val queryStr = if (sourceType == "CHANNEL") "channel:$sourceId" else sourceId
            
            // 1. Search YouTube
            val searchResult = apiService.searchVideos(query = queryStr, maxResults = count, apiKey = API_KEY)
            
            // Search hits without a videoId are dropped; the rest become one comma-separated ids
            // string for the details call.
            val videoIds = searchResult.items?.mapNotNull { it.id?.videoId }?.joinToString(",")
            
            // With no usable search hits, nothing is written and the call still returns success.
            if (!videoIds.isNullOrEmpty()) {
                // 2. Fetch video details
                val videosResult = apiService.getVideoDetails(ids = videoIds, apiKey = API_KEY)
                
                // Items missing a snippet or id are skipped; absent fields get defaults, such as
                // "PT0S" duration and "0" counts.
                val videoEntities = videosResult.items?.mapNotNull { item ->
                    val snippet = item.snippet ?: return@mapNotNull null
                    val videoId = item.id ?: return@mapNotNull null
                    
                    VideoEntity(
                        id = videoId,
                        title = snippet.title ?: "",
                        description = snippet.description?.take(150) ?: "", // First 150 characters only
                        thumbnailUrl = snippet.thumbnails?.high?.url ?: "",
                        channelTitle = snippet.channelTitle ?: "",
                        channelId = snippet.channelId ?: "",
                        duration = item.contentDetails?.duration ?: "PT0S",
                        viewCount = item.statistics?.viewCount ?: "0",
                        likeCount = item.statistics?.likeCount ?: "0",
                        category = normalizedCat,
                        cachedAt = System.currentTimeMillis()
                    )
                }
                
                // 3. Save to Firestore
                if (videoEntities != null) {
                    val batch = firestore.batch()
                    val categoryRef = firestore.collection("video_categories")
                        .document("category_$normalizedCat")
                        .collection("videos")
                    // With no signed-in user, documents are tagged "unknown".
                    val userId = authRepository.getCurrentUserId() ?: "unknown"
                    
                    videoEntities.forEach { video ->
                        val docRef = categoryRef.document(video.id)
                        val videoMap = entityToMap(video)
                        videoMap["createdBy"] = userId
                        videoMap["adminType"] = "authorized"
                        batch.set(docRef, videoMap)
                    }
                    // Awaiting the commit means the local cache is written only after Firestore
                    // accepts the whole batch.
                    batch.commit().await()
                }
                
                // 4. Save to Local Cache
                videoEntities?.let { videoDao.insertVideos(it) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
