/*
 * Serves short videos and series to the app by combining the local DAOs, a shared Firestore store
 * and the YouTube Data API. Read paths usually return or emit local rows first, then query
 * Firestore, write the results back through the DAOs and emit or return again. User actions write
 * to Firestore and/or the local tables, and counter changes are mirrored to Firestore through
 * updateFirestoreCount. Admin import methods call ensureAdmin, fetch metadata from YouTube,
 * batch-write it under video_categories/category_<name>/videos and then insert it locally. Every
 * category string passes through getNormalizedCategory, so the same input always resolves to the
 * same Firestore document and local category value.
 */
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
import com.google.firebase.firestore.FieldValue
import com.quavara.zereqa.data.local.CommentEntity
import com.quavara.zereqa.data.local.CommentReplyEntity
import com.quavara.zereqa.data.local.FollowEntity
import com.quavara.zereqa.data.local.ReportEntity
import com.quavara.zereqa.data.local.SavedVideoEntity
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.WatchHistoryEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

/**
 * Implementation of [YouTubeRepository].
 * Uses [YouTubeApiService] for YouTube network calls, [VideoDao] for
 * local persistence and Firestore for shared storage.
 */
class YouTubeRepositoryImpl @Inject constructor(
    private val apiService: YouTubeApiService,
    // Local database access objects
    private val videoDao: VideoDao,
    private val commentDao: CommentDao,
    private val commentReplyDao: CommentReplyDao,
    private val seriesDao: SeriesDao,
    private val followDao: FollowDao,
    private val reportDao: ReportDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {

    /**
     * Collection and field names here are shared by the read paths and the import paths. Changing
     * one of them moves where data is written without moving where it is read from older
     * documents.
     */
    companion object {
        /**
         * Caps each category query in getShortsFeed at 200 Firestore documents. The trending path
         * can add up to 50 more series documents on top of that (10 series times 5 videos).
         */
        private const val LOCAL_CACHE_LIMIT = 200
        /**
         * 12 hours in milliseconds (12 * 60 * 60 * 1000 = 43,200,000). A category document whose
         * lastUpdated is older than this counts as stale in getShortsFeed.
         */
        private const val REFRESH_INTERVAL_MS = 12 * 60 * 60 * 1000L
        /**
         * 7 days in milliseconds (604,800,000). getShortsFeed subtracts it from the current time
         * to build the cutoff timestamp that it passes to videoDao.getHomeFeedVideos.
         */
        private const val WATCH_HISTORY_COOLDOWN_MS = 7 * 24 * 60 * 60 * 1000L
        private const val COLLECTION_CATEGORIES = "video_categories"
        private const val COLLECTION_SERIES = "series"
        private const val COLLECTION_COMMENTS = "comments"
        private const val COLLECTION_REPORTS = "reports"
        private const val SUB_COLLECTION_VIDEOS = "videos"
        /**
         * Epoch-millisecond field on each category document. It is read to test staleness and
         * written only after an admin refresh succeeds.
         */
        private const val FIELD_LAST_UPDATED = "lastUpdated"
        /** YouTube Data API key. */
        private const val API_KEY = "YOUR_YOUTUBE_API_KEY"
    }

    // Emits the cached videos first, then refreshes the cache from Firestore and emits it again.
    override fun getShortsFeed(query: String, isFeed: Boolean): Flow<Result<List<VideoEntity>>> = flow {
        // The normalized name keys both the local query and the Firestore path. For example, a
        // blank query becomes "trending drama" and "Romance" becomes "romance drama".
        val category = getNormalizedCategory(query)
        val cutoff = System.currentTimeMillis() - WATCH_HISTORY_COOLDOWN_MS
        val isHomeLogic = category == "trending drama" && isFeed && query.isBlank()

        // The cached list is captured before any network call. The catch block falls back to it,
        // so it must be read first.
        val currentCachedVideos: List<VideoEntity> = if (isHomeLogic) {
            videoDao.getHomeFeedVideos(cutoff)
        } else {
            videoDao.getVideosByCategory(category)
        }

        // Nothing is emitted when the cache is empty, so a first-time collector sees no value
        // until Firestore answers or fails.
        if (currentCachedVideos.isNotEmpty()) {
            // distinctBy keeps the first row for each id, so duplicate ids from the DAO reach the
            // UI only once.
            emit(Result.success(currentCachedVideos.distinctBy { it.id }))
        }

        try {
            val categoryDoc = firestore.collection(COLLECTION_CATEGORIES).document("category_$category")
            val docSnapshot = categoryDoc.get().await()
            // A missing document or missing field gives 0. The age then equals the current time,
            // which is far past 12 hours, so the category is treated as stale.
            val lastRefreshTime = docSnapshot.getLong(FIELD_LAST_UPDATED) ?: 0L
            val isStale = System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS

            if (isStale || !docSnapshot.exists()) {
                // Only admins rebuild the shared category from YouTube. Everyone else reads
                // whatever the category subcollection already holds, even when it is stale.
                if (authRepository.isCurrentUserAdmin()) {
                    try {
                        // The timestamp is written only after updateCentralCache returns. If the
                        // refresh throws, lastUpdated stays old and the next admin load tries
                        // again. The error is logged and reading continues.
                        updateCentralCache(category)
                        categoryDoc.set(mapOf(FIELD_LAST_UPDATED to System.currentTimeMillis()), SetOptions.merge()).await()
                    } catch (e: Exception) {
                        Log.e("YOUTUBE_REPO", "Central cache update failed: ${e.message}")
                    }
                }
            }

            // This test ignores whether the query was blank, so any query that normalizes to
            // "trending drama" in feed mode also pulls series episodes into the result.
            val videoDocs = if (category == "trending drama" && isFeed) {
                // Both Firestore tasks are started before either is awaited, so the video query
                // and the series query run at the same time.
                val videosTask = firestore.collection(COLLECTION_CATEGORIES)
                    .document("category_$category")
                    .collection(SUB_COLLECTION_VIDEOS)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(LOCAL_CACHE_LIMIT.toLong())
                    .get()
                // Only the first 10 series documents are considered. There is no ordering, so
                // which 10 are chosen depends on Firestore's default order.
                val seriesTask = firestore.collection(COLLECTION_SERIES).limit(10).get()
                val vSnap = videosTask.await()
                val seriesDocs = seriesTask.await().documents

                // Up to five videos of each series, looked up in the series' own category
                val seriesVideos = mutableListOf<DocumentSnapshot>()
                // A series without a string "category" field maps to null and is removed by
                // filterNotNull. Every remaining query is started inside map before any of them is
                // awaited.
                val seriesTasks = seriesDocs.map { seriesDoc ->
                    seriesDoc.getString("category")?.let { seriesCategory ->
                        val seriesId = seriesDoc.id
                        // Episodes are looked up under the series' own normalized category,
                        // matched on seriesId, with at most 5 per series.
                        firestore.collection(COLLECTION_CATEGORIES)
                            .document("category_${getNormalizedCategory(seriesCategory)}")
                            .collection(SUB_COLLECTION_VIDEOS)
                            .whereEqualTo("seriesId", seriesId)
                            .limit(5)
                            .get()
                    }
                }.filterNotNull()
                // The tasks are awaited one by one. A failing series query only drops that series'
                // episodes and does not fail the feed.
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

            // Documents with null data are dropped. Every mapped row gets this feed's category, so
            // a series episode fetched from another category is stored locally under this one.
            val fetchedVideos = videoDocs.mapNotNull { doc ->
                doc.data?.let { mapToEntity(doc.id, it, category) }
            }

            // insertVideos is skipped for an empty result, which leaves the existing cache
            // untouched.
            if (fetchedVideos.isNotEmpty()) {
                videoDao.insertVideos(fetchedVideos)
            }

            // The DAO is re-queried instead of emitting fetchedVideos. The emitted list therefore
            // follows the DAO's filtering and order, not the shuffled Firestore order, and
            // includes older cached rows.
            val updatedCached = if (!isHomeLogic) videoDao.getVideosByCategory(category)
            else videoDao.getHomeFeedVideos(cutoff)
            
            emit(Result.success(updatedCached.distinctBy { it.id }))

        } catch (e: Exception) {
            // Cancellation must propagate; turning it into an emission from a cancelled flow would
            // break the collector. On the JVM the coroutine CancellationException is this same
            // class.
            if (e is CancellationException) throw e
            // A failure surfaces only when nothing was cached. Otherwise the cached list is
            // emitted a second time as success, so the UI keeps working offline.
            if (currentCachedVideos.isEmpty()) emit(Result.failure(e)) else emit(Result.success(currentCachedVideos.distinctBy { it.id }))
        }
    }




    /**
     * Without metadata from the video, history or saved tables, the method returns before touching
     * history, series progress or any view count.
     */
    override suspend fun onVideoViewed(videoId: String) {
        val metadata = findVideoMetadata(videoId) ?: return

        // A view starts a history row at position 0 with duration 0. A later savePlaybackProgress
        // call for the same id supplies the real values.
        val historyItem = WatchHistoryEntity(
            videoId = videoId,
            title = metadata.title,
            thumbnailUrl = metadata.thumbnailUrl,
            channelTitle = metadata.channelTitle,
            lastPosition = 0f,
            totalDuration = 0f,
            lastWatched = System.currentTimeMillis()
        )
        videoDao.markAsWatched(historyItem)
        // This runs right after each insert, so the history table is trimmed as it grows,
        // according to the DAO's rule.
        videoDao.deleteOldestHistory()

        val video = videoDao.getVideoById(videoId)
        // Series progress is tracked only for rows marked "SERIES" that carry a seriesId. The
        // smart cast to a non-null seriesId relies on the null check in the same condition.
        if (video?.contentType == "SERIES" && video.seriesId != null) {
            seriesDao.updateLastWatchedEpisode(video.seriesId, videoId)
        }

        // The local count and the Firestore count are updated separately. A failed Firestore
        // update does not roll back the local increment.
        videoDao.incrementViewCount(videoId)
        
        // Sync view count to Firestore
        updateFirestoreCount(videoId, "viewCount", 1L)
    }

    override suspend fun savePlaybackProgress(videoId: String, position: Float, duration: Float) {
        if (videoId.isBlank()) return
        // Within the last 10 seconds the saved position resets to 0, so the video starts over next
        // time. For example, duration 60 and position 55 stores 0, while position 45 stores 45. A
        // duration of 0 or less always keeps the position.
        val finalPos = if (duration > 0 && (duration - position) < 10f) 0f else position
        val metadata = findVideoMetadata(videoId) ?: return
        val item = WatchHistoryEntity(videoId, metadata.title, metadata.thumbnailUrl, metadata.channelTitle, finalPos, duration, System.currentTimeMillis())
        videoDao.markAsWatched(item)
    }

    override suspend fun getPlaybackProgress(videoId: String): Float {
        // Videos with no stored progress return 0, which means start from the beginning.
        return videoDao.getPlaybackProgress(videoId) ?: 0f
    }

    override suspend fun getLastWatchedEpisodeForSeries(seriesId: String): Pair<VideoEntity, Float>? {
        val lastHistory = videoDao.getLastWatchedHistoryForSeries(seriesId) ?: return null
        val lastVideo = videoDao.getVideoById(lastHistory.videoId) ?: return null
        // This uses the same 10-second rule as savePlaybackProgress. With totalDuration 120 and
        // lastPosition 115, it moves to the next episode after lastVideo.episodeNumber at position
        // 0. If there is no next episode, the last one restarts at 0.
        if (lastHistory.totalDuration > 0 && (lastHistory.totalDuration - lastHistory.lastPosition) < 10f) {
            val next = videoDao.getNextEpisode(seriesId, lastVideo.episodeNumber)
            return if (next != null) Pair(next, 0f) else Pair(lastVideo, 0f)
        }
        // An unfinished episode resumes from where it stopped.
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
    /**
     * Cache-first lookup; Firestore is queried only when the id is not stored locally.
     */
    override suspend fun getVideoById(id: String): VideoEntity? {
        val local = videoDao.getVideoById(id)
        if (local != null) return local
        
        return try {
            // The collection-group query searches every "videos" subcollection across all
            // categories by the stored "id" field. Only the first match is used.
            val query = firestore.collectionGroup(SUB_COLLECTION_VIDEOS).whereEqualTo("id", id).get().await()
            val doc = query.documents.firstOrNull()
            if (doc != null) {
                // Rows found this way are stored with category "DeepLink" rather than the category
                // they were found in. A document without data maps to all default values.
                val entity = mapToEntity(doc.id, doc.data ?: emptyMap(), "DeepLink")
                videoDao.insertVideos(listOf(entity))
                entity
            } else null
        } catch (e: Exception) {
            // Network, permission and mapping failures all collapse to null, which callers cannot
            // tell apart from "not found".
            null
        }
    }

    override suspend fun getSeriesById(id: String): SeriesEntity? {
        val local = seriesDao.getSeriesById(id)
        if (local != null) return local

        return try {
            val doc = firestore.collection(COLLECTION_SERIES).document(id).get().await()
            if (doc.exists()) {
                // This return leaves the whole function with null when the document exists but has
                // no data.
                val data = doc.data ?: return null
                val entity = SeriesEntity(
                    id = doc.id,
                    title = data["title"] as? String ?: "",
                    description = data["description"] as? String ?: "",
                    thumbnailUrl = data["thumbnailUrl"] as? String ?: "",
                    category = data["category"] as? String ?: "",
                    timestamp = (data["timestamp"] as? Number)?.toLong() ?: System.currentTimeMillis()
                )
                // Caching the series means later calls, such as getVideosBySeries' fallback, find
                // it without a network read.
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
            // A like may target a series id, which has no row in the video table, so the series is
            // looked up instead.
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

        // If the id is neither a video nor a series, the call does nothing.
        if (video != null) {
            val newLikedStatus = !video.isLiked
            // The delta comes from the state before toggling. A liked row gives -1 and an unliked
            // row gives +1, so the Firestore appLikeCount moves in step with the local flag.
            val likeDelta = if (video.isLiked) -1 else 1
            
            // Local update
            videoDao.updateLikeStatus(videoId, newLikedStatus, likeDelta)
            
            // Sync with Firestore
            updateFirestoreCount(videoId, "appLikeCount", likeDelta.toLong())
        }
    }




    /**
     * Handles the event of a video being shared.
     * Ensures the video exists in the local database (inserting a series as a video entity if needed),
     * updates the local share count, and syncs the increment to Firestore.
     */
    override suspend fun onVideoShared(videoId: String) {
        // Ensure we have it in DB so we can increment.
        val video = videoDao.getVideoById(videoId)
        // This mirrors the series fallback in toggleLike but uses named arguments. The shared
        // count update below still runs when the id matches neither a video nor a series.
        if (video == null) {
            // If not found, it might be a series playlist ID
            val series = seriesDao.getSeriesById(videoId)
            if (series != null) {
                // Insert series metadata as a video entity for tracking if needed
                val seriesVideo = VideoEntity(
                    id = series.id,
                    title = series.title,
                    channelTitle = "Series",
                    channelId = "",
                    description = series.description,
                    thumbnailUrl = series.thumbnailUrl,
                    duration = "Playlist",
                    viewCount = "0",
                    likeCount = "0",
                    category = series.category,
                    contentType = "SERIES",
                    seriesId = series.id
                )
                videoDao.insertVideos(listOf(seriesVideo))
            }
        }
        
        // The local share count is incremented first, then Firestore's appShareCount by 1 on every
        // matching video document.
        videoDao.incrementShareCount(videoId)
        updateFirestoreCount(videoId, "appShareCount", 1L)
    }



    override fun getComments(videoId: String): Flow<List<CommentEntity>> = flow {
        // 1. Emit cached data first for offline support
        val localComments = commentDao.getCommentsForVideo(videoId).first()
        // This emission happens even when the list is empty, so collectors always get an immediate
        // value.
        emit(localComments)

        try {
            // 2. Fetch from Firestore
            val snapshot = firestore.collection(COLLECTION_COMMENTS)
                .whereEqualTo("videoId", videoId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .await()
            
            // Missing fields get defaults, such as display name "User" and 0 likes. The emitted
            // list is only the remote comments, so cached comments missing from Firestore are no
            // longer shown after this point, although they stay in the local table.
            val remoteComments = snapshot.documents.mapNotNull { doc ->
                val data = doc.data ?: return@mapNotNull null
                CommentEntity(
                    id = doc.id,
                    videoId = data["videoId"] as? String ?: "",
                    text = data["text"] as? String ?: "",
                    userDisplayName = data["userDisplayName"] as? String ?: "User",
                    likes = (data["likes"] as? Number)?.toInt() ?: 0,
                    timestamp = (data["timestamp"] as? Number)?.toLong() ?: 0L
                )
            }
            
            // 3. Update local cache
            commentDao.insertComments(remoteComments)
            
            // 4. Emit updated data
            emit(remoteComments)
        } catch (e: Exception) {
            // Remote fetch failed, we already emitted cached data
        }
    }

    override suspend fun addComment(videoId: String, text: String) {
        // document() generates an id on the client without a write. The same id is then used for
        // the Firestore document and the local row, so the two stay linked.
        val commentId = firestore.collection(COLLECTION_COMMENTS).document().id
        // The timestamp is in client epoch milliseconds, and getComments sorts by it descending.
        // The Firestore write is awaited first, so if it throws, nothing is cached locally and no
        // counts change.
        val commentMap = mapOf(
            "videoId" to videoId,
            "text" to text,
            "userDisplayName" to "User",
            "likes" to 0,
            "timestamp" to System.currentTimeMillis()
        )
        
        // 1. Write to Firestore
        firestore.collection(COLLECTION_COMMENTS).document(commentId).set(commentMap).await()
        
        // 2. Save to local cache
        commentDao.insertComment(CommentEntity(
            id = commentId,
            videoId = videoId,
            text = text
        ))
        
        // 3. Update counts
        videoDao.incrementCommentCount(videoId)
        // appCommentCount is raised on every Firestore video document carrying this id, after the
        // local comment count.
        updateFirestoreCount(videoId, "appCommentCount", 1L)
    }

    override suspend fun likeComment(commentId: String) {
        // The local like is applied only after Firestore accepts the increment. Any failure leaves
        // both sides unchanged and is not reported to the caller.
        try {
            // 1. Update Firestore
            firestore.collection(COLLECTION_COMMENTS).document(commentId)
                .update("likes", FieldValue.increment(1L))
                .await()
            
            // 2. Update local cache
            commentDao.likeComment(commentId)
        } catch (e: Exception) {
            // Failures are ignored
        }
    }


    override suspend fun deleteComment(commentId: String) {
        try {
            // The local row is removed only after the remote delete succeeds. On failure the
            // comment stays visible locally.
            firestore.collection(COLLECTION_COMMENTS).document(commentId).delete().await()
            commentDao.deleteComment(commentId)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun reportContent(targetId: String, type: String, reason: String) {
        // The report id comes from Firestore's client-side generator, so the remote document and
        // the local ReportEntity share it.
        val id = firestore.collection(COLLECTION_REPORTS).document().id
        val report = mapOf(
            "targetId" to targetId,
            "type" to type,
            "reason" to reason,
            "timestamp" to System.currentTimeMillis()
        )
        // This await throws on failure, and that propagates to the caller before any local insert
        // happens.
        firestore.collection(COLLECTION_REPORTS).document(id).set(report).await()
        reportDao.insertReport(ReportEntity(id = id, targetId = targetId, type = type, reason = reason))
    }

    override fun getReplies(commentId: String): Flow<List<CommentReplyEntity>> {
        // Replies are read only from the local DAO, with no Firestore query.
        return commentReplyDao.getRepliesForComment(commentId)
    }

    override suspend fun addReply(commentId: String, videoId: String, text: String) {
        // Only an id is generated from the "comment_replies" collection. The reply itself is
        // written just to the local DAO.
        val id = firestore.collection("comment_replies").document().id
        val reply = CommentReplyEntity(id = id, commentId = commentId, videoId = videoId, text = text)
        commentReplyDao.insertReply(reply)
    }

    override fun isFollowing(channelId: String): Flow<Boolean> {
        return followDao.isFollowing(channelId)
    }

    override suspend fun toggleFollow(channelId: String, channelTitle: String) {
        // The current follow state is read once from the Flow, and the opposite action is applied.
        val isFollowing = followDao.isFollowing(channelId).first()
        if (isFollowing) {
            followDao.unfollow(channelId)
        } else {
            followDao.follow(FollowEntity(channelId = channelId, channelTitle = channelTitle))
        }
    }

    override fun getAllFollows(): Flow<List<FollowEntity>> {
        return followDao.getAllFollowedChannels()
    }

    // Loads reports from Firestore and caches them; falls back to the local cache on failure.
    override suspend fun getAllReports(): Flow<List<ReportEntity>> = flow {
        try {
            // Reports are always fetched fresh from Firestore, newest first, before the cache is
            // consulted.
            val snapshot = firestore.collection(COLLECTION_REPORTS).orderBy("timestamp", Query.Direction.DESCENDING).get().await()
            val reports = snapshot.documents.mapNotNull { doc ->
                val data = doc.data ?: return@mapNotNull null
                ReportEntity(
                    id = doc.id,
                    targetId = data["targetId"] as? String ?: "",
                    type = data["type"] as? String ?: "",
                    reason = data["reason"] as? String ?: "",
                    timestamp = (data["timestamp"] as? Number)?.toLong() ?: 0L
                )
            }
            // The fetched reports are cached so the fallback below has data the next time
            // Firestore is unreachable.
            reportDao.insertReports(reports)
            emit(reports)
        } catch (e: Exception) {
            // On any Firestore error the flow emits the last cached snapshot instead of failing.
            emit(reportDao.getAllReports().first())
        }
    }

    /**
     * Increments the given counter by delta on every Firestore video document whose "id" matches,
     * across all categories. A video stored in two categories is counted in both.
     */
    private suspend fun updateFirestoreCount(videoId: String, field: String, delta: Long) {
        try {
            // Increment globally
            val query = firestore.collectionGroup(SUB_COLLECTION_VIDEOS)
                .whereEqualTo("id", videoId)
                .get()
                .await()

            // The individual update calls are not awaited, so this function returns before the
            // increments complete, and their failures are not caught by the surrounding try.
            query.documents.forEach { doc ->
                doc.reference.update(field, FieldValue.increment(delta))
            }
        } catch (e: Exception) {
            // Firestore errors are ignored
        }
    }

    private data class VideoMetadata(val title: String, val thumbnailUrl: String, val channelTitle: String)

    /**
     * Lookup order is video table, then watch history, then saved videos. The first hit wins,
     * which lets history and saved actions work for videos no longer in the video table.
     */
    private suspend fun findVideoMetadata(videoId: String): VideoMetadata? {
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
        // Normalizing is idempotent for names it already produced. For example, "trending drama"
        // contains "drama" and comes back unchanged, so getShortsFeed can pass its normalized
        // category here.
        val categoryName = getNormalizedCategory(query)
        val allVideos = mutableListOf<VideoEntity>()
        var nextPageToken: String? = null

        // Fetch a single page of 30 search results
        repeat(1) {
            // The search text is the category plus "#shorts", for example "romance drama #shorts".
            val searchResponse = apiService.searchVideos(
                query = "$categoryName #shorts",
                maxResults = 30,
                pageToken = nextPageToken,
                apiKey = API_KEY
            )

            // The search result ids are joined with commas so one details request covers the whole
            // page. Items without a videoId are skipped.
            val videoIds = searchResponse.items?.mapNotNull { it.id?.videoId }?.joinToString(",")
            if (!videoIds.isNullOrEmpty()) {
                // The details call supplies the duration and statistics that the search response
                // does not have.
                val detailsResponse = apiService.getVideoDetails(id = videoIds, apiKey = API_KEY)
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
                        timestamp = System.currentTimeMillis()
                    )
                }
                pageVideos?.let { allVideos.addAll(it) }
            }
            nextPageToken = searchResponse.nextPageToken
            if (nextPageToken == null) return@repeat
        }

        // Nothing is written when the API returned no usable items. A single batch holds at most
        // 30 writes here.
        if (allVideos.isNotEmpty()) {
            val batch = firestore.batch()
            val categoryCollection = firestore.collection(COLLECTION_CATEGORIES)
                .document("category_$categoryName")
                .collection(SUB_COLLECTION_VIDEOS)

            allVideos.forEach { video ->
                val docRef = categoryCollection.document(video.id)
                // With merge, the mapped fields overwrite existing values, while fields not in the
                // map, such as createdBy, stay on an existing document.
                batch.set(docRef, entityToMap(video), com.google.firebase.firestore.SetOptions.merge())
            }
            batch.commit().await()
        }
    }

    /**
     * Feed refreshing is handled inside getShortsFeed; this override has no body.
     */
    override suspend fun refreshShortsFeed(query: String) {
        // Intentionally does nothing.
    }

    /**
     * Maps any user-facing category to the key used in Firestore paths and local rows. For
     * example, "" gives "trending drama", "Featured" gives "trending drama", " K-Drama " gives
     * "k-drama" and "Romance" gives "romance drama".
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

    /**
     * This throws a plain Exception. Methods that call it inside their try return Result.failure,
     * while deleteSeries and deleteVideo let it propagate.
     */
    private suspend fun ensureAdmin() {
        if (!authRepository.isCurrentUserAdmin()) {
            throw Exception("Unauthorized: Admin session required")
        }
    }

    /**
     * Adds one YouTube video to a category, both in Firestore and locally, after an admin check.
     */
    override suspend fun addSingleVideo(videoId: String, category: String): Result<Unit> {
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            ensureAdmin()
            // The video id is passed unvalidated. An empty items list is reported as "Video not
            // found".
            val response = apiService.getVideoDetails(id = videoId, apiKey = API_KEY)
            val videoItem = response.items?.firstOrNull() ?: return Result.failure(Exception("Video not found"))
            
            val snippet = videoItem.snippet ?: return Result.failure(Exception("Metadata not found"))
            val entity = VideoEntity(
                id = videoId,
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

            val collectionRef = firestore.collection(COLLECTION_CATEGORIES)
                .document("category_$normalizedCategory")
                .collection(SUB_COLLECTION_VIDEOS)
                
            // Admin metadata is added to the map after conversion, so it exists only in Firestore
            // and not in the local entity.
            val data = entityToMap(entity).apply {
                put("createdBy", authRepository.getCurrentUserId() ?: "unknown")
                put("adminType", "authorized")
            }
            
            // set without merge replaces any existing document with this id, including its app
            // counters.
            collectionRef.document(videoId).set(data).await()
            videoDao.insertVideos(listOf(entity))
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    /**
     * ADMIN/AUTHORIZED USER ONLY
     */
    override suspend fun addPlaylist(
        playlistId: String,
        seriesName: String,
        category: String,
        thumbnail: String?
    ): Result<Unit> {
        // The category is normalized before the try, so the series and all its episodes share one
        // category value.
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            ensureAdmin()

            val response = apiService.getPlaylistDetails(id = playlistId, apiKey = API_KEY)

            val playlistInfo = response.items?.firstOrNull()

            // A non-blank seriesName overrides the playlist title. When both are missing, the
            // title is "Unknown Series".
            val title = if (seriesName.isBlank()) playlistInfo?.snippet?.title ?: "Unknown Series" else seriesName
            val description = playlistInfo?.snippet?.description?.take(200) ?: ""
            // The precedence is the explicit thumbnail, then the playlist's high thumbnail, then
            // an empty string.
            val thumb = thumbnail ?: playlistInfo?.snippet?.thumbnails?.high?.url ?: ""

            // The arguments are positional: id, title, description, thumbnailUrl, category.
            // timestamp falls back to the entity's default and is then written to Firestore.
            val series = SeriesEntity(playlistId, title, description, thumb, normalizedCategory)

            // The series document is saved before any episode is fetched, so a later failure still
            // leaves the series in Firestore and locally.
            firestore.collection(COLLECTION_SERIES).document(series.id).set(
                mapOf(
                    "id" to series.id,
                    "title" to series.title,
                    "description" to series.description,
                    "thumbnailUrl" to series.thumbnailUrl,
                    "category" to series.category,
                    "createdBy" to (authRepository.getCurrentUserId() ?: "unknown"),
                    "adminType" to "authorized",
                    "timestamp" to series.timestamp
                )
            ).await()
            seriesDao.insertSeries(series)

            val fetchedVideos = mutableListOf<VideoEntity>()
            var nextPageToken: String? = null

            // Pages through the whole playlist. Items lacking a videoId or snippet are skipped
            // without stopping the loop.
            do {
                val pageResponse = apiService.getPlaylistItems(
                    playlistId = playlistId,
                    pageToken = nextPageToken,
                    apiKey = API_KEY
                )

                // Items may be null; treat them as an empty page.
                pageResponse.items.orEmpty().forEach { item ->
                    item.contentDetails?.videoId?.let { videoId ->
                        // Check if snippet is non-null before accessing its fields
                        item.snippet?.let { snippet ->
                            fetchedVideos.add(
                                VideoEntity(
                                    id = videoId,
                                    title = snippet.title ?: "",
                                    // Video descriptions can be huge, capping at 150 characters.
                                    description = snippet.description?.take(150) ?: "",
                                    thumbnailUrl = snippet.thumbnails?.high?.url ?: "",
                                    channelTitle = snippet.channelTitle ?: "",
                                    channelId = snippet.channelId ?: "",
                                    // Duration and counts are stored as placeholders here.
                                    duration = "PT0S",
                                    viewCount = "0",
                                    likeCount = "0",
                                    category = normalizedCategory,
                                    contentType = "SERIES",
                                    seriesId = playlistId,
                                    episodeNumber = snippet.position ?: 0,
                                    timestamp = System.currentTimeMillis()
                                )
                            )
                        }
                    }
                }
                // The loop ends only when a page comes back with no next page token. Videos are
                // appended in page order, and episodeNumber comes from each item's position, not
                // from list order.
                nextPageToken = pageResponse.nextPageToken
            } while (nextPageToken != null)

            // An empty playlist still counts as success, because the series metadata is already
            // stored.
            if (fetchedVideos.isEmpty()) {
                // Return success since the series metadata was saved, even if 0 videos were found
                return Result.success(Unit)
            }

            // Step 1: Save to Firestore using Batch Write
            // Firestore batch limit is 500, using 450 for padding/safety.
            fetchedVideos.chunked(450).forEach { chunk ->
                val batch = firestore.batch()
                // Each chunk of up to 450 videos gets its own batch and commit. If a later chunk
                // fails, earlier chunks stay committed and the local insert below is skipped.
                val categoryCollection = firestore.collection(COLLECTION_CATEGORIES).document("category_$normalizedCategory").collection(SUB_COLLECTION_VIDEOS)
                // The same user id is looked up once per chunk and stamped on every video in that
                // chunk.
                val createdBy = authRepository.getCurrentUserId() ?: "unknown"

                chunk.forEach { video ->
                    val videoDocRef = categoryCollection.document(video.id)
                    val map = entityToMap(video)
                    // Mark uploads from series import
                    map["createdBy"] = createdBy
                    map["adminType"] = "authorized"
                    // set without merge replaces an existing document for the same video id,
                    // resetting its app counters to the entity's values.
                    batch.set(videoDocRef, map)
                }
                batch.commit().await()
            }

            // Step 2: Bulk insert into local Room DB
            videoDao.insertVideos(fetchedVideos)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }





    // addRandomVideos searches YouTube for videos, loads their details,
    // stores them in the Firestore category collection and then in the local video database.
    override suspend fun addRandomVideos(
        sourceId: String,
        sourceType: String,
        count: Int,
        category: String
    ): Result<Unit> {
        val normalizedCat = getNormalizedCategory(category)
        return try {
            ensureAdmin()

            // For sourceType "CHANNEL" the query text becomes "channel:<id>"; any other type uses
            // sourceId as a plain search.
            val queryStr = if (sourceType == "CHANNEL") "channel:$sourceId" else sourceId
            
            // 1. Search YouTube
            val searchResult = apiService.searchVideos(query = queryStr, maxResults = count, apiKey = API_KEY)
            
            // A search with no video ids skips both writes and still returns success.
            val videoIds = searchResult.items?.mapNotNull { it.id?.videoId }?.joinToString(",")
            
            if (!videoIds.isNullOrEmpty()) {
                // 2. Fetch video details
                val videosResult = apiService.getVideoDetails(id = videoIds, apiKey = API_KEY)
                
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
                        timestamp = System.currentTimeMillis()
                    )
                }
                
                // 3. Save to Firestore
                if (videoEntities != null) {
                    val batch = firestore.batch()
                    val categoryRef = firestore.collection(COLLECTION_CATEGORIES)
                        .document("category_$normalizedCat")
                        .collection(SUB_COLLECTION_VIDEOS)
                    val userId = authRepository.getCurrentUserId() ?: "unknown"
                    
                    videoEntities.forEach { video ->
                        val docRef = categoryRef.document(video.id)
                        val videoMap = entityToMap(video)
                        videoMap["createdBy"] = userId
                        videoMap["adminType"] = "authorized"
                        batch.set(docRef, videoMap)
                    }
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


    /**
     * Collects up to 200 new shorts across up to 60 search pages, skipping ids already stored
     * locally or in Firestore. It returns how many were saved.
     */
    override suspend fun importBulkShorts(category: String, limit: Int): Result<Int> {
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            // Admin check
            ensureAdmin()
            val allNewEntities = mutableListOf<VideoEntity>()
            val adminId = authRepository.getCurrentUserId() ?: "unknown"
            var order = "relevance"
            // bagSize caps how many new videos are collected, and maxPages caps how many search
            // requests are made.
            val bagSize = 200
            val maxPages = 60

            // 1. Get existing IDs to avoid duplicates
            val existingIds = videoDao.getAllVideoIds().toMutableSet()

            var nextPageToken: String? = null
            var pageCount = 0

            // The loop stops at 200 collected videos, 60 pages, an empty or final page in date
            // order, or a 429 response.
            while (allNewEntities.size < bagSize && pageCount < maxPages) {
                pageCount++
                // From page 20 on, start over sorted by date
                if (pageCount == 20) {
                    order = "date"
                    nextPageToken = null
                }
                // Every request after the first waits one second to spread out the API calls.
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
                    // Rate limiting (HTTP 429) ends the loop after a 2-second wait, and what was
                    // collected so far is still saved. Other HTTP errors fail the whole import.
                    if (e.code() == 429) {
                        delay(2000)
                        break
                    } else throw e
                }

                val items = searchResponse.items.orEmpty()
                // An empty page in relevance order switches to date order from the start. An empty
                // page in date order ends the loop.
                if (items.isEmpty()) {
                    if (order == "relevance") {
                        order = "date"
                        nextPageToken = null
                        continue
                    }
                    break
                }

                // Ids already known locally or accepted earlier in this run are dropped before any
                // Firestore or details request.
                val newIds = items.mapNotNull { it.id?.videoId }.filter { it !in existingIds }
                if (newIds.isNotEmpty()) {
                    // Drop IDs already stored in any "videos" collection in Firestore
                    val uniqueIds = mutableListOf<String>()
                    // Firestore is checked in groups of 10 ids per whereIn query, across every
                    // "videos" subcollection.
                    newIds.chunked(10).forEach { chunk ->
                        try {
                            val snapshot = firestore.collectionGroup(SUB_COLLECTION_VIDEOS).whereIn("id", chunk).get().await()
                            val existingInFirestore = snapshot.documents.mapNotNull { it.getString("id") }.toSet()
                            uniqueIds.addAll(chunk.filter { it !in existingInFirestore })
                        } catch (e: Exception) {
                            // If the duplicate check fails, the whole chunk is treated as new
                            // rather than dropped.
                            uniqueIds.addAll(chunk)
                        }
                    }

                    if (uniqueIds.isNotEmpty()) {
                        // A half-second pause comes before each details request, on top of the
                        // one-second delay per page.
                        delay(500)
                        val detailsResponse = try {
                            apiService.getVideoDetails(id = uniqueIds.joinToString(","), apiKey = API_KEY)
                        } catch (e: HttpException) {
                            // A 429 here is not inside a lambda, so break exits the page loop and
                            // the videos collected so far are saved.
                            if (e.code() == 429) break else throw e
                        }
                        val entities = detailsResponse.items?.mapNotNull { item ->
                            val snip = item.snippet ?: return@mapNotNull null; val vidId = item.id ?: return@mapNotNull null
                            // The arguments are positional up to likeCount, in the order id,
                            // title, description, thumbnail, channelTitle, channelId, duration,
                            // viewCount, likeCount, and then named for category and timestamp.
                            VideoEntity(vidId, snip.title ?: "", snip.description?.take(150) ?: "", snip.thumbnails?.high?.url ?: "", snip.channelTitle ?: "", snip.channelId ?: "", item.contentDetails?.duration ?: "PT0S", item.statistics?.viewCount ?: "0", item.statistics?.likeCount ?: "0", category = normalizedCategory, timestamp = System.currentTimeMillis())
                        } ?: emptyList()
                        // This trims to the remaining room in the bag. For example, with 180
                        // collected and 30 fetched, only 20 are added, which brings the total to
                        // exactly 200.
                        val toAdd = entities.take(bagSize - allNewEntities.size)
                        allNewEntities.addAll(toAdd)
                        // Accepted ids join the filter set so later pages skip them before any
                        // network check.
                        existingIds.addAll(toAdd.map { it.id })
                    }
                }

                nextPageToken = searchResponse.nextPageToken
                // The last relevance page switches to date order. nextPageToken is already null
                // here, so date order starts from its first page.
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
                val collectionRef = firestore.collection(COLLECTION_CATEGORIES)
                    .document("category_$normalizedCategory")
                    .collection(SUB_COLLECTION_VIDEOS)
                // Batches of up to 450 writes are committed one after another. If one commit
                // fails, earlier batches stay in Firestore and nothing is inserted locally.
                allNewEntities.chunked(450).forEach { batchEntities ->
                    val batch = firestore.batch()
                    batchEntities.forEach { entity ->
                        val videoMap = entityToMap(entity).apply {
                            put("createdBy", adminId)
                            put("adminType", "authorized")
                        }
                        val docRef = collectionRef.document(entity.id)
                        // Merge keeps fields that are not in the map on documents that already
                        // exist for these ids.
                        batch.set(docRef, videoMap, SetOptions.merge())
                    }
                    batch.commit().await()
                }
                
                // บันทึกลง Local DB (Room)
                videoDao.insertVideos(allNewEntities)
            }

            // The count is the number of entities collected and written, which is 0 when nothing
            // new was found.
            Result.success(allNewEntities.size)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    override fun getAllSeries(): Flow<List<SeriesEntity>> = flow {
        // Emit the locally cached series first, then refresh from Firestore.
        val localSeries = seriesDao.getAllSeries().first()
        emit(localSeries)

        try {
            val snapshot = firestore.collection(COLLECTION_SERIES).orderBy("timestamp", Query.Direction.DESCENDING).get().await()
            val remoteSeries = snapshot.documents.mapNotNull { doc ->
                val data = doc.data ?: return@mapNotNull null
                SeriesEntity(
                    id = doc.id,
                    title = data["title"] as? String ?: "",
                    description = data["description"] as? String ?: "",
                    thumbnailUrl = data["thumbnailUrl"] as? String ?: "",
                    category = data["category"] as? String ?: "",
                    timestamp = (data["timestamp"] as? Number)?.toLong() ?: 0L
                )
            }

            // Rows are inserted one at a time, and remote series missing a timestamp are stored
            // with timestamp 0.
            remoteSeries.forEach { seriesDao.insertSeries(it) }
            // The remote list replaces the cached emission. On error only the cached emission is
            // seen.
            emit(remoteSeries)
        } catch (e: Exception) {
            // Remote failures are ignored; the cached list stays emitted.
        }
    }

    override suspend fun deleteSeries(seriesId: String) {
        // ensureAdmin runs outside the try, so an unauthorized caller gets an exception rather
        // than a silent return.
        ensureAdmin() // Verify admin status

        try {
            // If the Firestore delete fails, the method returns and the local series row is kept.
            firestore.collection(COLLECTION_SERIES).document(seriesId).delete().await()
        } catch (e: Exception) { return }

        try {
            // Local delete errors are swallowed, and the remote delete has already happened.
            seriesDao.deleteSeries(seriesId)
        } catch (e: Exception) { }
    }

    /**
     * Deletes every Firestore copy of the video, across all categories, then the local row. Only
     * an admin may call it.
     */
    override suspend fun deleteVideo(videoId: String) {
        ensureAdmin() // Verify admin status

        val queryResult = try {
            // If the lookup fails, nothing is deleted at all.
            firestore.collectionGroup(SUB_COLLECTION_VIDEOS).whereEqualTo("id", videoId).get().await()
        } catch (e: Exception) { return }

        try {
            for (doc in queryResult.documents) {
                // The deletes are awaited one by one. If one fails, the remaining copies and the
                // local row stay.
                doc.reference.delete().await()
            }
            videoDao.deleteVideo(videoId)
        } catch (e: Exception) { }
    }

    override suspend fun getVideosBySeries(seriesId: String): List<VideoEntity> {
        // The cached episodes are read first and returned only on the failure paths below.
        val cachedVideos = videoDao.getVideosBySeries(seriesId)
        try {
            // The search runs across every "videos" subcollection, so episodes are found whatever
            // category they were filed under.
            val snapshot = firestore.collectionGroup(SUB_COLLECTION_VIDEOS)
                .whereEqualTo("seriesId", seriesId)
                .get()
                .await()
            var firestoreVideos = snapshot.documents.mapNotNull { doc ->
                val data = doc.data ?: return@mapNotNull null
                // Each episode keeps the category stored in its own document, or "Series" when the
                // field is missing.
                val category = data["category"] as? String ?: "Series"
                mapToEntity(doc.id, data, category)
            }
            // When the collection-group search finds nothing, the series' own category
            // subcollection is queried directly.
            if (firestoreVideos.isEmpty()) {
                // getSeriesById may itself go to Firestore and swallows its own errors, returning
                // null.
                val series = getSeriesById(seriesId)
                if (series != null) {
                    val fallbackSnapshot = firestore.collection(COLLECTION_CATEGORIES)
                        .document("category_" + series.category)
                        .collection(SUB_COLLECTION_VIDEOS)
                        .whereEqualTo("seriesId", seriesId)
                        .get()
                        .await()
                    firestoreVideos = fallbackSnapshot.documents.mapNotNull { doc ->
                        val data = doc.data ?: return@mapNotNull null
                        mapToEntity(doc.id, data, series.category)
                    }
                }
            }
            // Episodes are ordered by episodeNumber, which is the playlist position set in
            // addPlaylist. Rows without that field default to 0 and sort first.
            val sortedVideos = firestoreVideos.sortedBy { it.episodeNumber }
            if (sortedVideos.isNotEmpty()) {
                videoDao.insertVideos(sortedVideos)
            }
            // An empty Firestore result is returned as an empty list; cachedVideos is not used in
            // that case.
            return sortedVideos
        } catch (e: Exception) {
            // Every failure in this fallback chain returns cachedVideos, except an unknown series,
            // which returns an empty list.
            val series = try {
                getSeriesById(seriesId)
            } catch (e2: Exception) {
                return cachedVideos
            }
            // Without series metadata there is no category to search, so the result is empty even
            // if cached episodes exist.
            if (series == null) return emptyList()
            val fallbackSnapshot = try {
                firestore.collection(COLLECTION_CATEGORIES)
                    .document("category_" + series.category)
                    .collection(SUB_COLLECTION_VIDEOS)
                    .whereEqualTo("seriesId", seriesId)
                    .get()
                    .await()
            } catch (e3: Exception) {
                return cachedVideos
            }
            // This repeats the fallback query's mapping and sorting; a mapping or insert failure
            // returns the cache.
            return try {
                val fallbackVideos = fallbackSnapshot.documents.mapNotNull { doc ->
                    val data = doc.data ?: return@mapNotNull null
                    mapToEntity(doc.id, data, series.category)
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
     * This reads only the local table, with no network refresh.
     */
    override suspend fun getAllSeriesVideos(limit: Int): List<VideoEntity> {
        return videoDao.getAllSeriesVideos(limit)
    }

    /**
     * Turns a Firestore document map into a VideoEntity, filling a default for any missing or
     * mistyped field. The category comes from the caller, not from the map.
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
            viewCount = map["viewCount"]?.toString() ?: "0",
            likeCount = map["likeCount"] as? String ?: "0",
            category = category,
            contentType = map["contentType"] as? String ?: "SINGLE",
            seriesId = (map["seriesId"] as? String)?.ifEmpty { null },
            episodeNumber = (map["episodeNumber"] as? Number)?.toInt() ?: 0,
            isLiked = map["isLiked"] as? Boolean ?: false,
            appLikeCount = (map["appLikeCount"] as? Number)?.toLong() ?: 0L,
            appCommentCount = (map["appCommentCount"] as? Number)?.toLong() ?: 0L,
            appShareCount = (map["appShareCount"] as? Number)?.toLong() ?: 0L,
            timestamp = (map["timestamp"] as? Number)?.toLong() ?: System.currentTimeMillis()
        )

    /**
     * Builds the Firestore document for a VideoEntity, which mapToEntity reverses. The map is
     * mutable so callers can add createdBy and adminType.
     */
    private fun entityToMap(entity: VideoEntity): MutableMap<String, Any> {
        // viewCount is stored as a number, so mapToEntity reads it back with toString. For
        // example, "1234" becomes 1234L and returns as "1234", while a non-numeric count becomes
        // 0. likeCount stays a string on both sides.
        return mutableMapOf<String, Any>(
            "id" to entity.id,
            "title" to entity.title,
            "description" to entity.description,
            "thumbnailUrl" to entity.thumbnailUrl,
            "channelTitle" to entity.channelTitle,
            "channelId" to entity.channelId,
            "duration" to entity.duration,
            "viewCount" to (entity.viewCount.toLongOrNull() ?: 0L),
            "likeCount" to entity.likeCount,
            "isLiked" to entity.isLiked,
            "appLikeCount" to entity.appLikeCount,
            "appCommentCount" to entity.appCommentCount,
            "appShareCount" to entity.appShareCount,
            "category" to entity.category,
            "contentType" to entity.contentType,
            "timestamp" to entity.timestamp
        ).apply {
            // The map holds non-null values, so a null seriesId is stored as "". mapToEntity turns
            // "" back into null.
            put("seriesId", entity.seriesId ?: "")
            // episodeNumber is stored as a number. mapToEntity reads it through Number because
            // Firestore returns integers as Long.
            put("episodeNumber", entity.episodeNumber)
        }
    }

}
