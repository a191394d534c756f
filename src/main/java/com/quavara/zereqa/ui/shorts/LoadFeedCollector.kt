package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.VideoEntity
import kotlinx.coroutines.flow.FlowCollector

internal class LoadFeedCollector(
    private val seriesVideos: List<VideoEntity>,
    private val initialVideoId: String?,
    private val model: ShortsFeedViewModel
) : FlowCollector<Result<List<VideoEntity>>> {
    override suspend fun emit(result: Result<List<VideoEntity>>) {
        result.onSuccess { videos ->
            // Always filter broken videos
            var filteredVideos = videos.filter { it.id !in model._brokenVideoIds }
            
            // Priority 1: Series videos (if in series mode)
            if (seriesVideos.isNotEmpty()) {
                // Series videos first, then the remaining feed videos
                filteredVideos = (seriesVideos.filter { it.id !in model._brokenVideoIds } + filteredVideos).distinctBy { it.id }
            } else if (initialVideoId != null) {
                // Priority 2: Initial video missing from the feed is fetched and prepended
                val hasInitial = filteredVideos.any { it.id == initialVideoId }
                if (!hasInitial) {
                    // When the lookup returns null, the feed is shown without the initial video.
                    model.repository.getVideoById(initialVideoId)?.let { initialVideo ->
                        filteredVideos = listOf(initialVideo) + filteredVideos
                    }
                }
            }

            // Priority 3: Ensure the clicked video is ALWAYS FIRST in the list
            if (filteredVideos.isNotEmpty() && initialVideoId != null) {
                // This moves the clicked video to the front, e.g. [a, b, c] with initial c becomes
                // [c, a, b].
                val index = filteredVideos.indexOfFirst { it.id == initialVideoId }
                if (index != -1) {
                    val reordered = filteredVideos.toMutableList()
                    val item = reordered.removeAt(index)
                    reordered.add(0, item)
                    filteredVideos = reordered
                }
            }

            // An empty result emits nothing, so the current state stays as it is.
            if (filteredVideos.isNotEmpty()) {
                model.emitItems(filteredVideos.distinctBy { it.id })
            }
        }.onFailure { error ->
            if (model._uiState.value !is ShortsUiState.Success) {
                model._uiState.value = ShortsUiState.Error(error.message ?: "Failed to load feed")
            }
        }
    }
}
