/*
 * Loads a video or series for the detail screen and holds the item, its episodes and resume info
 * in state flows. loadVideo resolves the id to a series where it can, wraps that series as a
 * VideoEntity, then fills episodes and resume info. Like and share actions write through the
 * repository and then re-read the video by id.
 */
package com.quavara.zereqa.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    private val repository: YouTubeRepository
) : ViewModel() {
    private val _video = MutableStateFlow<VideoEntity?>(null)
    val video: StateFlow<VideoEntity?> = _video.asStateFlow()

    private val _episodes = MutableStateFlow<List<VideoEntity>>(emptyList())
    val episodes: StateFlow<List<VideoEntity>> = _episodes.asStateFlow()

    /**
     * Last-watched episode paired with a float from the repository; stays null until a series id
     * is resolved.
     */
    private val _resumeInfo = MutableStateFlow<Pair<VideoEntity, Float>?>(null)
    val resumeInfo: StateFlow<Pair<VideoEntity, Float>?> = _resumeInfo.asStateFlow()

    fun loadVideo(id: String) {
        viewModelScope.launch {
            val v = repository.getVideoById(id)
            
            // The id may name a series directly, or the video may belong to one
            val finalSeries = if (v == null || v.contentType == "SERIES") {
                // The id is tried as a series first, then the video's seriesId; if both fail the
                // result is null.
                repository.getSeriesById(id) ?: v?.seriesId?.let { repository.getSeriesById(it) }
            } else {
                null
            }

            val displayVideo = if (finalSeries != null) {
                // A found series is shown as a SERIES-typed entity with placeholder counts,
                // keeping the like flag of the video found under the same id.
                VideoEntity(
                    id = finalSeries.id,
                    title = finalSeries.title,
                    description = finalSeries.description,
                    thumbnailUrl = finalSeries.thumbnailUrl,
                    channelTitle = "Series",
                    channelId = "",
                    duration = "Playlist",
                    viewCount = "0",
                    likeCount = "0",
                    category = finalSeries.category,
                    contentType = "SERIES",
                    seriesId = finalSeries.id,
                    isLiked = v?.isLiked == true
                )
            } else {
                v
            }

            _video.value = displayVideo
            
            // The series wrapper sets seriesId to its own id, so a resolved series always loads
            // episodes; a plain video loads them only if it has a seriesId.
            val sId = displayVideo?.seriesId ?: (if (displayVideo?.contentType == "SERIES") displayVideo.id else null)
            sId?.let { 
                _episodes.value = repository.getVideosBySeries(it)
                _resumeInfo.value = repository.getLastWatchedEpisodeForSeries(it)
            }
        }
    }

    fun onLikeVideo(videoId: String) {
        viewModelScope.launch {
            repository.toggleLike(videoId)
            // Re-reading by id replaces the state with the repository's stored video, not the
            // series wrapper built in loadVideo.
            _video.value = repository.getVideoById(videoId)
        }
    }

    fun onShareVideo(videoId: String) {
        viewModelScope.launch {
            repository.onVideoShared(videoId)
            _video.value = repository.getVideoById(videoId)
        }
    }

    fun isFollowing(channelId: String): Flow<Boolean> = repository.isFollowing(channelId)

    fun onToggleFollow(channelId: String, channelTitle: String) {
        viewModelScope.launch {
            repository.toggleFollow(channelId, channelTitle)
        }
    }
}
