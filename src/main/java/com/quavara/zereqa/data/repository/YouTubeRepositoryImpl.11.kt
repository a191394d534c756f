package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl(
    private val videoDao: VideoDao,
    private val seriesDao: SeriesDao,
    private val firestore: FirebaseFirestore
) : YouTubeRepository {

    override fun getAllSeries(): Flow<List<SeriesEntity>> = flow {
        // Emit the locally cached series first, then refresh from Firestore.
        val localSeries = seriesDao.getAllSeries().first()
        emit(localSeries)

        try {
            val snapshot = firestore.collection("series").orderBy("timestamp", Query.Direction.DESCENDING).get().await()
            // Firestore's orderBy leaves out documents without a "timestamp" field, so the 0L
            // default below only covers non-numeric values.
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

            // An insert failure skips the remote emit below; rows already inserted stay cached.
            remoteSeries.forEach { seriesDao.insertSeries(it) }
            // This list holds only Firestore results, so cached series missing remotely are not in
            // it.
            emit(remoteSeries)
        } catch (e: Exception) {
            // Remote failures are ignored; the cached list stays emitted.
        }
    }

    override suspend fun deleteSeries(seriesId: String) {
        ensureAdmin() // Verify admin status

        // The local row is removed only after the remote delete succeeds.
        try {
            firestore.collection("series").document(seriesId).delete().await()
        } catch (e: Exception) { return }

        try {
            seriesDao.deleteSeries(seriesId)
        } catch (e: Exception) { }
    }

    override suspend fun deleteVideo(videoId: String) {
        ensureAdmin() // Verify admin status

        // Matches the "id" field in every "videos" subcollection, not the document ID.
        val queryResult = try {
            firestore.collectionGroup("videos").whereEqualTo("id", videoId).get().await()
        } catch (e: Exception) { return }

        // If one remote delete fails, earlier ones stay deleted and the local video is kept.
        try {
            for (doc in queryResult.documents) {
                doc.reference.delete().await()
            }
            videoDao.deleteVideo(videoId)
        } catch (e: Exception) { }
    }
}
