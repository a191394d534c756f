/*
 * Copies the view model's stored playback progress for the video's id into initialPosition.
 */
package com.quavara.zereqa.ui.shorts

import androidx.compose.runtime.MutableState

import com.quavara.zereqa.data.local.VideoEntity

internal suspend fun runLoadInitialPosition(
    viewModel: ShortsFeedViewModel,
    video: VideoEntity,
    initialPosition: MutableState<Float>
) {
    initialPosition.value = viewModel.getPlaybackProgress(video.id)
}
