package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await
import retrofit2.HttpException

/**
 * Implementation of [YouTubeRepository].
 * Uses [YouTubeApiService] for YouTube network calls, [VideoDao] for
 * local persistence and Firestore for shared storage.
 */
class YouTubeRepositoryImpl constructor(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {

    companion object {
        /** YouTube Data API key. */
        private const val API_KEY = "YOUR_YOUTUBE_API_KEY"
    }

    override suspend fun importBulkShorts(category: String, limit: Int): Result<Int> {
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            // Admin check
            ensureAdmin()
            val allNewEntities = mutableListOf<VideoEntity>()
            // "unknown" is written as createdBy when no user ID is available.
            val adminId = authRepository.getCurrentUserId() ?: "unknown"
            var order = "relevance"
            val bagSize = 200
            val maxPages = 60

            // 1. Get existing IDs to avoid duplicates
            val existingIds = videoDao.getAllVideoIds().toMutableSet()

            var nextPageToken: String? = null
            var pageCount = 0

            while (allNewEntities.size < bagSize && pageCount < maxPages) {
                pageCount++
                // From page 20 on, start over sorted by date
                if (pageCount == 20) {
                    order = "date"
                    nextPageToken = null
                }
                if (pageCount > 1) delay(1000)

                val searchResponse = try {
                    apiService.searchVideos(
                        query = "$normalizedCategory #shorts #drama",
                        maxResults = 50,
                        pageToken = nextPageToken,
                        order = order,
                        apiKey = API_KEY
                    )
                } catch (e: HttpException) {
                    // Rate limiting ends the search, but what was collected so far is still saved.
                    if (e.code() == 429) {
                        delay(2000)
                        break
                    } else throw e
                }

                val items = searchResponse.items.orEmpty()
                if (items.isEmpty()) {
                    if (order == "relevance") {
                        order = "date"
                        nextPageToken = null
                        continue
                    }
                    break
                }

                val newIds = items.mapNotNull { it.id?.videoId }.filter { it !in existingIds }
                if (newIds.isNotEmpty()) {
                    // Drop IDs already stored in any "videos" collection in Firestore
                    val uniqueIds = mutableListOf<String>()
                    // Firestore whereIn queries are kept to at most 10 values each, so IDs are
                    // checked in chunks of 10.
                    newIds.chunked(10).forEach { chunk ->
                        try {
                            val snapshot = firestore.collectionGroup("videos").whereIn("id", chunk).get().await()
                            val existingInFirestore = snapshot.documents.mapNotNull { it.getString("id") }.toSet()
                            uniqueIds.addAll(chunk.filter { it !in existingInFirestore })
                        } catch (e: Exception) {
                            // If the Firestore lookup fails, the whole chunk is kept, so the
                            // import goes on but those IDs may already exist remotely.
                            uniqueIds.addAll(chunk)
                        }
                    }

                    if (uniqueIds.isNotEmpty()) {
                        delay(500)
                        val detailsResponse = try {
                            apiService.getVideoDetails(id = uniqueIds.joinToString(","), apiKey = API_KEY)
                        } catch (e: HttpException) {
                            // This break ends the outer while loop, not just this page.
                            if (e.code() == 429) break else throw e
                        }
                        val entities = detailsResponse.items?.mapNotNull { item ->
                            val snip = item.snippet ?: return@mapNotNull null; val vidId = item.id ?: return@mapNotNull null
                            VideoEntity(vidId, snip.title ?: "", snip.description?.take(150) ?: "", snip.thumbnails?.high?.url ?: "", snip.channelTitle ?: "", snip.channelId ?: "", item.contentDetails?.duration ?: "PT0S", item.statistics?.viewCount ?: "0", item.statistics?.likeCount ?: "0", category = normalizedCategory, createdAt = System.currentTimeMillis())
                        } ?: emptyList()
                        // Caps the total at bagSize. For example, with 190 collected and 50
                        // details returned, only 10 are taken.
                        val toAdd = entities.take(bagSize - allNewEntities.size)
                        allNewEntities.addAll(toAdd)
                        // Later pages, and the restart in date order, then skip videos already
                        // collected in this run.
                        existingIds.addAll(toAdd.map { it.id })
                    }
                }

                nextPageToken = searchResponse.nextPageToken
                // When relevance results run out, the token is already null, so date order starts
                // from its first page. When date order runs out, the loop stops.
                if (nextPageToken == null) {
                    if (order == "relevance") {
                        order = "date"
                        continue
                    }
                    break
                }
            }

            // 3. Bulk Save to Firestore & Local DB
            if (allNewEntities.isNotEmpty()) {
                
                // 4. 🌐 Batch sync to Firestore
                val collectionRef = firestore.collection("video_categories")
                    .document("category_$normalizedCategory")
                    .collection("videos")
                // Chunks of 450 keep each write batch under Firestore's 500-operation limit.
                allNewEntities.chunked(450).forEach { batchEntities ->
                    val batch = firestore.batch()
                    batchEntities.forEach { entity ->
                        val videoMap = entityToMap(entity).apply {
                            put("createdBy", adminId)
                            put("adminType", "authorized")
                        }
                        val docRef = collectionRef.document(entity.id)
                        // Merge keeps any fields on an existing document that the map does not
                        // set.
                        batch.set(docRef, videoMap, SetOptions.merge())
                    }
                    // Each batch commits on its own. If a later batch fails, earlier ones stay in
                    // Firestore, and Room is not written.
                    batch.commit().await()
                }
                
                // บันทึกลง Local DB (Room)
                videoDao.insertVideos(allNewEntities)
            }

            Result.success(allNewEntities.size)
        } catch (e: Exception) {
            // Any other HTTP error or a failed commit ends up here as a failure.
            Result.failure(e)
        }
    }

}
