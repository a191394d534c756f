package com.quavara.zereqa.ui.profile

import com.quavara.zereqa.data.local.VideoEntity

import kotlinx.coroutines.delay

// Marks the video as viewed after its page has been visible for 2s.
internal suspend fun SingleVideoPlayerScreenVideoViewed(
    isPageVisible: Boolean,
    viewModel: SinglePlayerViewModel,
    video: VideoEntity
) {
    if (isPageVisible) {
        // If the coroutine is cancelled within these 2s, the video is not marked viewed.
        delay(2000)
        viewModel.onVideoViewed(video.id)
    }
}
