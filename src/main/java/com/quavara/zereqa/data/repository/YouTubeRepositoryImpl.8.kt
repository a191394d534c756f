package com.quavara.zereqa.data.repository

import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

class YouTubeRepositoryImpl @Inject constructor(
    private val apiService: YouTubeApiService,
    private val videoDao: VideoDao,
    private val seriesDao: SeriesDao,
    private val firestore: FirebaseFirestore,
    private val authRepository: AuthRepository
) : YouTubeRepository {
    companion object {
        private const val YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY"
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
        // This call sits outside the try, so any exception it throws escapes instead of becoming a
        // Result.failure.
        val normalizedCategory = getNormalizedCategory(category)
        return try {
            // ensureAdmin runs before any API call or write. If it throws, the import ends as a
            // failure with nothing stored.
            ensureAdmin()

            val response = apiService.getPlaylistDetails(id = playlistId, apiKey = YOUTUBE_API_KEY)

            val playlistInfo = response.items?.firstOrNull()

            // A blank name falls back to the playlist title, then to "Unknown Series" if the
            // details response had no items.
            val title = if (seriesName.isBlank()) playlistInfo?.snippet?.title ?: "Unknown Series" else seriesName
            val description = playlistInfo?.snippet?.description?.take(200) ?: ""
            val thumb = thumbnail ?: playlistInfo?.snippet?.thumbnails?.high?.url ?: ""

            val series = SeriesEntity(playlistId, title, description, thumb, normalizedCategory)

            // Series metadata is written to Firestore and Room before any video page is fetched,
            // so it stays stored even if a later step throws.
            firestore.collection("series").document(series.id).set(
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

            do {
                val pageResponse = apiService.getPlaylistItems(
                    playlistId = playlistId,
                    pageToken = nextPageToken,
                    apiKey = YOUTUBE_API_KEY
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
                                    channelName = snippet.channelTitle ?: "",
                                    channelId = snippet.channelId ?: "",
                                    // Duration and counts are stored as placeholders here.
                                    duration = "PT0S",
                                    viewCount = "0",
                                    likeCount = "0",
                                    category = normalizedCategory,
                                    type = "SERIES",
                                    seriesId = playlistId,
                                    seriesOrder = snippet.position ?: 0,
                                    timestamp = System.currentTimeMillis()
                                )
                            )
                        }
                    }
                }
                // The loop ends only when a page comes back with no next page token. Videos are
                // appended in page order, and seriesOrder comes from each item's position, not
                // from list order.
                nextPageToken = pageResponse.nextPageToken
            } while (nextPageToken != null)

            if (fetchedVideos.isEmpty()) {
                // Return success since the series metadata was saved, even if 0 videos were found
                return Result.success(Unit)
            }

            // Step 1: Save to Firestore using Batch Write
            // Firestore batch limit is 500, using 450 for padding/safety.
            fetchedVideos.chunked(450).forEach { chunk ->
                val batch = firestore.batch()
                // Every video of one import goes under a single category document, named
                // "category_" plus the normalized category.
                val categoryCollection = firestore.collection("video_categories").document("category_$normalizedCategory").collection("videos")
                // This is read once per chunk, so all videos in a chunk share one creator id.
                val createdBy = authRepository.getCurrentUserId() ?: "unknown"

                chunk.forEach { video ->
                    val videoDocRef = categoryCollection.document(video.id)
                    // The returned map must be mutable, since createdBy and adminType are added
                    // after conversion.
                    val map = entityToMap(video)
                    // Mark uploads from series import
                    map["createdBy"] = createdBy
                    map["adminType"] = "authorized"
                    batch.set(videoDocRef, map)
                }
                // Each chunk commits on its own. An exception on a later chunk leaves earlier
                // chunks in Firestore and skips the Room insert below.
                batch.commit().await()
            }

            // Step 2: Bulk insert into local Room DB
            videoDao.insertVideos(fetchedVideos)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
