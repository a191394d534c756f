package com.quavara.zereqa.data.repository

import android.util.Log
import com.quavara.zereqa.data.local.CommentDao
import com.quavara.zereqa.data.local.CommentReplyDao
import com.quavara.zereqa.data.local.FollowDao
import com.quavara.zereqa.data.local.ReportDao
import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException
import javax.inject.Inject

class YouTubeRepositoryImpl @Inject constructor(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao,
    private val commentDao: CommentDao,
    private val commentReplyDao: CommentReplyDao,
    private val seriesDao: SeriesDao,
    private val followDao: FollowDao,
    private val reportDao: ReportDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {

    companion object {
        private const val LOCAL_CACHE_LIMIT = 200
        /**
         * 12 h = 43,200,000 ms.
         */
        private const val REFRESH_INTERVAL_MS = 12 * 60 * 60 * 1000L
        private const val WATCH_HISTORY_COOLDOWN_MS = 7 * 24 * 60 * 60 * 1000L
        private const val COLLECTION_CATEGORIES = "video_categories"
        private const val COLLECTION_SERIES = "series"
        private const val COLLECTION_COMMENTS = "comments"
        private const val COLLECTION_REPORTS = "reports"
        private const val SUB_COLLECTION_VIDEOS = "videos"
        private const val FIELD_LAST_UPDATED = "lastUpdated"
    }

    // Emits the cached videos first, then refreshes the cache from Firestore and emits it again.
    override fun getShortsFeed(query: String, isFeed: Boolean): Flow<Result<List<VideoEntity>>> = flow {
        val category = getNormalizedCategory(query)
        // 7 days back, 604,800,000 ms before now.
        val cutoff = System.currentTimeMillis() - WATCH_HISTORY_COOLDOWN_MS
        val isHomeLogic = category == "trending drama" && isFeed && query.isBlank()

        val currentCachedVideos: List<VideoEntity> = if (isHomeLogic) {
            videoDao.getHomeFeedVideos(cutoff)
        } else {
            videoDao.getVideosByCategory(category)
        }

        if (currentCachedVideos.isNotEmpty()) {
            emit(Result.success(currentCachedVideos.distinctBy { it.id }))
        }

        try {
            val categoryDoc = firestore.collection(COLLECTION_CATEGORIES).document("category_$category")
            val docSnapshot = categoryDoc.get().await()
            val lastRefreshTime = docSnapshot.getLong(FIELD_LAST_UPDATED) ?: 0L
            val isStale = System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS

            if (isStale || !docSnapshot.exists()) {
                // Only admins rebuild the shared category cache; everyone else reads whatever is
                // already stored, even when it is stale.
                if (authRepository.isCurrentUserAdmin()) {
                    try {
                        updateCentralCache(category)
                        // The timestamp is written only after updateCentralCache returns, and
                        // merge keeps any other fields on the category document.
                        categoryDoc.set(mapOf(FIELD_LAST_UPDATED to System.currentTimeMillis()), SetOptions.merge()).await()
                    } catch (e: Exception) {
                        Log.e("YOUTUBE_REPO", "Central cache update failed: ${e.message}")
                    }
                }
            }

            // Unlike isHomeLogic, this check does not require a blank query.
            val videoDocs = if (category == "trending drama" && isFeed) {
                val videosTask = firestore.collection(COLLECTION_CATEGORIES)
                    .document("category_$category")
                    .collection(SUB_COLLECTION_VIDEOS)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(LOCAL_CACHE_LIMIT.toLong())
                    .get()
                // Both queries start before either is awaited, so they run concurrently. The same
                // holds for the per-series queries below.
                val seriesTask = firestore.collection(COLLECTION_SERIES).limit(10).get()
                val vSnap = videosTask.await()
                val seriesDocs = seriesTask.await().documents

                // Up to five videos of each series, looked up in the series' own category
                val seriesVideos = mutableListOf<DocumentSnapshot>()
                val seriesTasks = seriesDocs.map { seriesDoc ->
                    seriesDoc.getString("category")?.let { seriesCategory ->
                        val seriesId = seriesDoc.id
                        firestore.collection(COLLECTION_CATEGORIES)
                            .document("category_${getNormalizedCategory(seriesCategory)}")
                            .collection(SUB_COLLECTION_VIDEOS)
                            .whereEqualTo("seriesId", seriesId)
                            .limit(5)
                            .get()
                    }
                }.filterNotNull()
                // A failed series lookup is skipped, but a failure of the main video query reaches
                // the outer catch.
                seriesTasks.forEach { task ->
                    try {
                        seriesVideos.addAll(task.await().documents)
                    } catch (e: Exception) {
                        // A failed series lookup is skipped
                    }
                }
                (vSnap.documents + seriesVideos).shuffled()
            } else {
                firestore.collection(COLLECTION_CATEGORIES)
                    .document("category_$category")
                    .collection(SUB_COLLECTION_VIDEOS)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(LOCAL_CACHE_LIMIT.toLong())
                    .get().await().documents
            }

            val fetchedVideos = videoDocs.mapNotNull { doc ->
                doc.data?.let { mapToEntity(doc.id, it, category) }
            }

            // An empty fetch leaves the existing cache untouched.
            if (fetchedVideos.isNotEmpty()) {
                videoDao.insertVideos(fetchedVideos)
            }

            // The list is reread from the DAO so the second emission uses the same filtering as
            // the first.
            val updatedCached = if (!isHomeLogic) videoDao.getVideosByCategory(category)
            else videoDao.getHomeFeedVideos(cutoff)
            
            emit(Result.success(updatedCached.distinctBy { it.id }))

        } catch (e: Exception) {
            // The imported CancellationException is the one coroutines use on the JVM, so
            // rethrowing it lets cancellation propagate instead of being turned into a cached or
            // failure emission.
            if (e is CancellationException) throw e
            // A failure with a non-empty cache re-emits that cache as success, so the collector
            // may receive the same list twice and never sees the error.
            if (currentCachedVideos.isEmpty()) emit(Result.failure(e)) else emit(Result.success(currentCachedVideos.distinctBy { it.id }))
        }
    }

}
