/*
 * Forwards admin actions from the UI to the YouTube repository, running each in a viewModelScope
 * coroutine. The three add operations publish Loading and then Success or Error into one shared
 * uiState flow, which clearState resets to Idle. Deletions call the repository without touching
 * that state, and allSeries passes the repository's flow through unchanged.
 */
package com.quavara.zereqa.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.data.local.ReportEntity
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdminViewModel @Inject constructor(
    private val repository: YouTubeRepository
) : ViewModel() {

    /**
     * Shared by all add operations, so a later call overwrites the outcome of an earlier one still
     * on screen.
     */
    private val _uiState = MutableStateFlow<AdminUiState>(AdminUiState.Idle)
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    val allSeries: Flow<List<SeriesEntity>> = repository.getAllSeries()

    fun addPlaylist(playlistId: String, seriesName: String, category: String, thumbnail: String?) {
        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            repository.addPlaylist(playlistId, seriesName, category, thumbnail)
                .onSuccess {
                    _uiState.value = AdminUiState.Success("Playlist added successfully")
                }
                .onFailure {
                    // A fixed fallback text is used when the failure carries no message.
                    _uiState.value = AdminUiState.Error(it.message ?: "Failed to add playlist")
                }
        }
    }

    fun addRandomVideos(sourceId: String, sourceType: String, count: Int, category: String) {
        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            repository.addRandomVideos(sourceId, sourceType, count, category)
                .onSuccess {
                    _uiState.value = AdminUiState.Success("Random videos added successfully")
                }
                .onFailure {
                    _uiState.value = AdminUiState.Error(it.message ?: "Failed to fetch random videos")
                }
        }
    }

    /**
     * The repository's result is discarded and uiState stays as it was, as in deleteVideo and
     * deleteComment.
     */
    fun deleteSeries(seriesId: String) {
        viewModelScope.launch {
            repository.deleteSeries(seriesId)
        }
    }

    fun addSingleVideo(videoId: String, category: String) {
        // Extract ID if it's a full URL
        val cleanId = when {
            // Input with no slash is only trimmed; otherwise the first matching pattern wins, with
            // "v=" checked before "youtu.be/" and "shorts/".
            videoId.contains("/") -> {
                when {
                    videoId.contains("v=") -> videoId.substringAfter("v=").substringBefore("&")
                    videoId.contains("youtu.be/") -> videoId.substringAfter("youtu.be/").substringBefore("?").substringBefore("/")
                    videoId.contains("shorts/") -> videoId.substringAfter("shorts/").substringBefore("?").substringBefore("/")
                    else -> videoId.trim()
                }
            }
            else -> videoId.trim()
        }

        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            repository.addSingleVideo(cleanId, category)
                .onSuccess {
                    _uiState.value = AdminUiState.Success("Video added successfully")
                }
                .onFailure {
                    _uiState.value = AdminUiState.Error(it.message ?: "Failed to add video")
                }
        }
    }

    fun deleteVideo(videoId: String) {
        viewModelScope.launch {
            repository.deleteVideo(videoId)
        }
    }

    /**
     * Marked suspend but only hands back the repository's flow, which the caller then collects.
     */
    suspend fun getAllReports(): Flow<List<ReportEntity>> = repository.getAllReports()

    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            repository.deleteComment(commentId)
        }
    }

    /**
     * Returns to Idle so an already shown Success or Error is not shown again.
     */
    fun clearState() {
        _uiState.value = AdminUiState.Idle
    }
}
