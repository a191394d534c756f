/*
 * Copies one video's saved playback progress from the view model into shared Compose state when
 * invoked.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.runtime.MutableState
import com.quavara.zereqa.data.local.VideoEntity
import kotlinx.coroutines.CoroutineScope

class PlaybackPositionLoader(
    private val viewModel: SinglePlayerViewModel,
    private val video: VideoEntity,
    private val initialPosition: MutableState<Float>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Assigning the MutableState recomposes any composable that reads initialPosition.
        initialPosition.value = viewModel.getPlaybackProgress(video.id)
    }
}
