package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.CommentDao
import com.quavara.zereqa.data.local.CommentEntity
import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.quavara.zereqa.data.local.VideoEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    // Local database access objects
    private val videoDao: VideoDao,
    private val commentDao: CommentDao,
    private val seriesDao: SeriesDao,
    private val firestore: FirebaseFirestore
) : YouTubeRepository {



    /**
     * Handles the event of a video being shared.
     * Ensures the video exists in the local database (inserting a series as a video entity if needed),
     * updates the local share count, and syncs the increment to Firestore.
     */
    override suspend fun onVideoShared(videoId: String) {
        // Ensure we have it in DB so we can increment.
        val video = videoDao.getVideoById(videoId)
        if (video == null) {
            // If not found, it might be a series playlist ID
            val series = seriesDao.getSeriesById(videoId)
            // A series ID gets a video row so the local share count has a row to increment.
            if (series != null) {
                // Insert series metadata as a video entity for tracking if needed
                val seriesVideo = VideoEntity(
                    id = series.id,
                    title = series.title,
                    channelTitle = "Series",
                    channelId = "",
                    description = series.description,
                    thumbnailUrl = series.thumbnailUrl,
                    publishedAt = "Playlist",
                    viewCount = "0",
                    likeCount = "0",
                    category = series.category,
                    visibility = "SERIES",
                    seriesId = series.id
                )
                videoDao.insertVideos(listOf(seriesVideo))
            }
        }
        
        // This runs even when neither a video nor a series matched and no row was inserted.
        videoDao.incrementShareCount(videoId)
        updateFirestoreCount(videoId, "appShareCount", 1L)
    }



    /**
     * Emits up to two lists: the cached one first, then the fetched one. The fetched list is
     * emitted alone, not merged with the cache. If the fetch fails, only the cached list is ever
     * emitted.
     */
    override fun getComments(videoId: String): Flow<List<CommentEntity>> = flow {
        // 1. Emit cached data first for offline support
        val localComments = commentDao.getCommentsForVideo(videoId).first()
        // Emitted even when the cache is empty.
        emit(localComments)

        try {
            // 2. Fetch from Firestore
            val snapshot = firestore.collection("comments")
                .whereEqualTo("videoId", videoId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .await()
            
            // Documents without data are skipped. Missing fields fall back to defaults, and
            // numeric fields are read through Number so stored integers and doubles both convert.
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

    /**
     * The Firestore write is awaited first and any exception propagates. A failed write therefore
     * saves nothing locally and bumps no counts.
     */
    override suspend fun addComment(videoId: String, text: String) {
        // The ID is generated on the client before anything is written, so the Firestore document
        // and the local row share one ID.
        val commentId = firestore.collection("comments").document().id
        val commentMap = mapOf(
            "videoId" to videoId,
            "text" to text,
            "userDisplayName" to "User",
            "likes" to 0,
            "timestamp" to System.currentTimeMillis()
        )
        
        // 1. Write to Firestore
        firestore.collection("comments").document(commentId).set(commentMap).await()
        
        // 2. Save to local cache
        commentDao.insertComment(CommentEntity(
            id = commentId,
            videoId = videoId,
            text = text
        ))
        
        // 3. Update counts
        videoDao.incrementCommentCount(videoId)
        updateFirestoreCount(videoId, "appCommentCount", 1L)
    }

    override suspend fun likeComment(commentId: String) {
        // The local like runs only after the remote increment succeeds. Any failure leaves the
        // cached count unchanged and is swallowed.
        try {
            // 1. Update Firestore
            firestore.collection("comments").document(commentId)
                .update("likes", FieldValue.increment(1L))
                .await()
            
            // 2. Update local cache
            commentDao.likeComment(commentId)
        } catch (e: Exception) {
            // Failures are ignored
        }
    }

}
