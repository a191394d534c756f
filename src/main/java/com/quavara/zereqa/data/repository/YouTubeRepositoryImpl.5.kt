package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.CommentDao
import com.quavara.zereqa.data.local.CommentReplyDao
import com.quavara.zereqa.data.local.CommentReplyEntity
import com.quavara.zereqa.data.local.FollowDao
import com.quavara.zereqa.data.local.FollowEntity
import com.quavara.zereqa.data.local.ReportDao
import com.quavara.zereqa.data.local.ReportEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    private val commentDao: CommentDao,
    private val commentReplyDao: CommentReplyDao,
    private val followDao: FollowDao,
    private val reportDao: ReportDao,
    private val firestore: FirebaseFirestore
) : YouTubeRepository {

    override suspend fun deleteComment(commentId: String) {
        try {
            // The local row is removed only once the remote delete succeeds.
            firestore.collection("comments").document(commentId).delete().await()
            commentDao.deleteComment(commentId)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    override suspend fun reportContent(targetId: String, type: String, reason: String) {
        // The id is made on the client so the Firestore document and the local row share it.
        val id = firestore.collection("reports").document().id
        val report = mapOf(
            "targetId" to targetId,
            "type" to type,
            "reason" to reason,
            "timestamp" to System.currentTimeMillis()
        )
        // The local row is inserted only after the remote write succeeds; a failure reaches the
        // caller with nothing cached.
        firestore.collection("reports").document(id).set(report).await()
        reportDao.insertReport(ReportEntity(id = id, targetId = targetId, type = type, reason = reason))
    }

    override fun getReplies(commentId: String): Flow<List<CommentReplyEntity>> {
        return commentReplyDao.getRepliesForComment(commentId)
    }

    override suspend fun addReply(commentId: String, videoId: String, text: String) {
        // This only generates an id; the reply is stored in the local database alone.
        val id = firestore.collection("comment_replies").document().id
        val reply = CommentReplyEntity(id = id, commentId = commentId, videoId = videoId, text = text)
        commentReplyDao.insertReply(reply)
    }

    override fun isFollowing(channelId: String): Flow<Boolean> {
        return followDao.isFollowing(channelId)
    }

    override suspend fun toggleFollow(channelId: String, channelTitle: String) {
        // Reads the current state once and stores the opposite.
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
            // Newest reports come first, because the timestamp written by reportContent is epoch
            // milliseconds.
            val snapshot = firestore.collection("reports").orderBy("timestamp", Query.Direction.DESCENDING).get().await()
            // Documents with no data are skipped, and missing or mistyped fields become an empty
            // string or 0L.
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
            // The cache is written before emitting, so a later fallback returns at least this
            // list.
            reportDao.insertReports(reports)
            emit(reports)
        } catch (e: Exception) {
            emit(reportDao.getAllReports().first())
        }
    }
}
