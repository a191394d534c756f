package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import javax.inject.Inject

class YouTubeRepositoryImpl @Inject constructor(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao
) : YouTubeRepository {

    private val firestore = FirebaseFirestore.getInstance()

    private suspend fun updateFirestoreCount(videoId: String, field: String, delta: Long) {
        try {
            // Increment globally
            val query = firestore.collectionGroup("videos")
                .whereEqualTo("id", videoId)
                .get()
                .await()

            // The updates are not awaited, so their failures never reach the catch below and the
            // function may return before they are applied.
            query.documents.forEach { doc ->
                doc.reference.update(field, FieldValue.increment(delta))
            }
        } catch (e: Exception) {
            // Firestore errors are ignored
        }
    }

    private suspend fun findVideoMetadata(videoId: String): VideoMetadata? {
        // Lookup order is cache, then history, then saved; the first match wins.
        videoDao.getVideoById(videoId)?.let {
            return VideoMetadata(it.title, it.thumbnailUrl, it.channelTitle)
        }
        videoDao.getHistoryVideoById(videoId)?.let {
            return VideoMetadata(it.title, it.thumbnailUrl, it.channelTitle)
        }
        videoDao.getSavedVideoById(videoId)?.let {
            return VideoMetadata(it.title, it.thumbnailUrl, it.channelTitle)
        }
        return null
    }

    /**
     * Fetches shorts for the query's category and stores them in the shared
     * Firestore collection of that category.
     */
    private suspend fun updateCentralCache(query: String) {
        // The normalized name feeds both the search text and the Firestore document id, so both
        // must agree for one category.
        val categoryName = getNormalizedCategory(query)
        val allVideos = mutableListOf<VideoEntity>()
        var nextPageToken: String? = null

        // Fetch a single page of 30 search results
        repeat(1) {
            val searchResponse = apiService.searchVideos(
                query = "$categoryName #shorts",
                maxResults = 30,
                pageToken = nextPageToken,
                apiKey = "YOUR_YOUTUBE_API_KEY"
            )

            // Ids are joined with commas for a single details call; a missing item list yields
            // null and skips that call.
            val videoIds = searchResponse.items?.mapNotNull { it.id?.videoId }?.joinToString(",")
            if (!videoIds.isNullOrEmpty()) {
                val detailsResponse = apiService.getVideoDetails(id = videoIds, apiKey = "YOUR_YOUTUBE_API_KEY")
                val pageVideos = detailsResponse.items?.mapNotNull { item ->
                    val snippet = item.snippet ?: return@mapNotNull null
                    val vid = item.id ?: return@mapNotNull null
                    VideoEntity(
                        id = vid,
                        title = snippet.title ?: "",
                        description = (snippet.description ?: "").take(150),
                        thumbnailUrl = snippet.thumbnails?.high?.url ?: "",
                        channelTitle = snippet.channelTitle ?: "",
                        channelId = snippet.channelId ?: "",
                        duration = item.contentDetails?.duration ?: "PT0S",
                        viewCount = item.statistics?.viewCount ?: "0",
                        likeCount = item.statistics?.likeCount ?: "0",
                        category = categoryName,
                        cachedAt = System.currentTimeMillis()
                    )
                }
                pageVideos?.let { allVideos.addAll(it) }
            }
            nextPageToken = searchResponse.nextPageToken
            // Leaving repeat here only ends this single iteration.
            if (nextPageToken == null) return@repeat
        }

        if (allVideos.isNotEmpty()) {
            val db = firestore.batch()
            val categoryCollection = firestore.collection("video_categories")
                .document("category_$categoryName")
                .collection("videos")

            allVideos.forEach { video ->
                val docRef = categoryCollection.document(video.id)
                // Merge leaves fields that the map lacks untouched on an existing document.
                db.set(docRef, entityToMap(video), com.google.firebase.firestore.SetOptions.merge())
            }
            db.commit().await()
        }
    }

    override suspend fun refreshShortsFeed(query: String) {
        // Intentionally does nothing.
    }

    /**
     * For example, "" or "Featured" becomes "trending drama", " Kdrama" becomes "kdrama", and
     * "Love" becomes "love drama".
     */
    private fun getNormalizedCategory(category: String): String {
        val trimmed = category.trim()
        if (trimmed.isEmpty()) return "trending drama"
        val lower = trimmed.lowercase()
        return when {
            lower == "trending" || lower == "featured" -> "trending drama"
            lower.contains("drama") -> lower
            else -> "$lower drama"
        }
    }
}
