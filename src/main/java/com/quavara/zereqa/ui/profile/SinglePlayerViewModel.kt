/*
 * Backs a single-video player screen by resolving a requested video into a playlist and a starting
 * index, exposed as read-only StateFlows together with a loading flag and the set of saved video
 * ids. If the video belongs to a series, the playlist is the whole series sorted by episode. User
 * actions such as like, share, save, comment, report and follow go to the repository in
 * viewModelScope coroutines. Like, share and save also update the local state, so the UI changes
 * without a reload. Saved ids are read once at construction, and the rewarded-time counter lives
 * only in memory.
 */
package com.quavara.zereqa.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.data.local.CommentEntity
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the single video player
 */
@HiltViewModel
class SinglePlayerViewModel @Inject constructor(
    private val repository: YouTubeRepository
) : ViewModel() {

    private val _playlist = MutableStateFlow<List<VideoEntity>>(emptyList())
    val playlist: StateFlow<List<VideoEntity>> = _playlist.asStateFlow()

    private val _initialIndex = MutableStateFlow(0)
    val initialIndex: StateFlow<Int> = _initialIndex.asStateFlow()

    /**
     * Starts true so the screen shows loading until loadVideoAndPlaylist finishes, and every
     * return path of that method sets it back to false.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Local mirror of saved ids, filled at init and then changed only by onSaveVideo, which
     * chooses between save and unsave from this set.
     */
    private val _savedVideoIds = MutableStateFlow<Set<String>>(emptySet())
    val savedVideoIds: StateFlow<Set<String>> = _savedVideoIds.asStateFlow()

    /**
     * Held only in memory, so it is lost with the ViewModel, and it counts 1f per increment call.
     */
    private val _accumulatedRewardedTime = MutableStateFlow(0f)
    val accumulatedRewardedTime: StateFlow<Float> = _accumulatedRewardedTime.asStateFlow()

    init {
        loadSavedVideoIds()
    }

    private fun loadSavedVideoIds() {
        viewModelScope.launch {
            _savedVideoIds.value = repository.getSavedVideos().map { it.videoId }.toSet()
        }
    }

    fun loadVideoAndPlaylist(videoId: String) {
        viewModelScope.launch {
            // If the current playlist already contains the video, keep it as is
            val currentPlaylist = _playlist.value
            // Swiping between videos of an already loaded playlist skips refetching, and
            // initialIndex is left unchanged here.
            if (currentPlaylist.isNotEmpty() && currentPlaylist.any { it.id == videoId }) {
                _isLoading.value = false
                return@launch
            }

            val video = repository.getVideoById(videoId)
            if (video == null) {
                // Marks loading while the second lookup runs.
                _isLoading.value = true
                // Retry the lookup once before giving up
                val fetchedVideo = repository.getVideoById(videoId)
                // If the second lookup also returns null, the previous playlist and index stay in
                // place and only loading ends.
                if (fetchedVideo != null) {
                    _playlist.value = listOf(fetchedVideo)
                    _initialIndex.value = 0
                }
                _isLoading.value = false
                return@launch
            }

            // Only videos typed "SERIES" that also carry a seriesId expand into their series, and
            // all others fall through to a one-item playlist.
            if (video.contentType == "SERIES" && video.seriesId != null) {
                val seriesVideos = repository.getVideosBySeries(video.seriesId)
                if (seriesVideos.isNotEmpty()) {
                    // For episodes stored in the order 3, 1, 2, sorting gives 1, 2, 3, so opening
                    // episode 2 yields index 1, and an id missing from the result gives -1, which
                    // falls back to 0.
                    val sortedVideos = seriesVideos.sortedBy { it.episodeNumber }
                    val index = sortedVideos.indexOfFirst { it.id == videoId }
                    _playlist.value = sortedVideos
                    _initialIndex.value = if (index != -1) index else 0
                    _isLoading.value = false
                    return@launch
                }
            }
            // Fallback for non-series videos or empty series
            _playlist.value = listOf(video)
            _initialIndex.value = 0
            _isLoading.value = false
        }
    }

    fun onVideoViewed(videoId: String) {
        viewModelScope.launch {
            repository.onVideoViewed(videoId)
        }
    }

    fun onPlaybackProgress(videoId: String, position: Float, duration: Float) {
        viewModelScope.launch {
            repository.savePlaybackProgress(videoId, position, duration)
        }
    }

    suspend fun getPlaybackProgress(videoId: String): Float {
        return repository.getPlaybackProgress(videoId)
    }

    fun onSaveVideo(videoId: String) {
        viewModelScope.launch {
            // The toggle direction comes from the local set, not from a fresh repository query.
            val isCurrentlySaved = _savedVideoIds.value.contains(videoId)
            if (isCurrentlySaved) {
                repository.unsaveVideo(videoId)
                _savedVideoIds.value = _savedVideoIds.value - videoId
            } else {
                repository.saveVideo(videoId)
                _savedVideoIds.value = _savedVideoIds.value + videoId
            }
        }
    }

    fun onLikeVideo(videoId: String) {
        viewModelScope.launch {
            repository.toggleLike(videoId)
            // The local patch flips the current flag, so a liked video with 10 likes becomes
            // unliked with 9, and only copies in the current playlist change.
            _playlist.value = _playlist.value.map { video ->
                if (video.id == videoId) {
                    video.copy(
                        isLiked = !video.isLiked,
                        appLikeCount = video.appLikeCount + if (!video.isLiked) 1 else -1
                    )
                } else {
                    video
                }
            }
        }
    }

    fun onShareVideo(videoId: String) {
        viewModelScope.launch {
            repository.onVideoShared(videoId)
            // Each call adds one share locally, with no check for repeats by the same user.
            _playlist.value = _playlist.value.map { video ->
                if (video.id == videoId) {
                    video.copy(appShareCount = video.appShareCount + 1)
                } else {
                    video
                }
            }
        }
    }

    /**
     * Returns the repository flow as is, so each call yields a separate flow with no caching here.
     */
    fun getComments(videoId: String): Flow<List<CommentEntity>> = repository.getComments(videoId)

    fun onAddComment(videoId: String, text: String) {
        viewModelScope.launch {
            repository.addComment(videoId, text)
        }
    }

    fun onLikeComment(commentId: String) {
        viewModelScope.launch {
            repository.likeComment(commentId)
        }
    }

    fun onDeleteComment(commentId: String) {
        viewModelScope.launch {
            repository.deleteComment(commentId)
        }
    }

    fun onReportContent(targetId: String, type: String, reason: String) {
        viewModelScope.launch {
            repository.reportContent(targetId, type, reason)
        }
    }

    fun isFollowing(channelId: String): Flow<Boolean> = repository.isFollowing(channelId)

    fun onToggleFollow(channelId: String, channelTitle: String) {
        viewModelScope.launch {
            repository.toggleFollow(channelId, channelTitle)
        }
    }

    fun incrementAccumulatedRewardedTime() {
        // Updated synchronously without a coroutine, so three calls read 3f until reset sets it
        // back to 0f.
        _accumulatedRewardedTime.value += 1f
    }

    fun resetAccumulatedRewardedTime() {
        _accumulatedRewardedTime.value = 0f
    }
}
