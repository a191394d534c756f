package com.quavara.zereqa.ui.profile

import kotlinx.coroutines.delay

// Hides the player controls after 3s while they are visible, the seek bar isn't being
// dragged and playback isn't paused manually.
internal suspend fun SingleVideoPlayerScreenControlsHide(
    isControlsVisible: androidx.compose.runtime.MutableState<Boolean>,
    isDraggingLocal: androidx.compose.runtime.MutableState<Boolean>,
    isPausedManual: androidx.compose.runtime.MutableState<Boolean>
) {
    if (isControlsVisible.value && !isDraggingLocal.value && !isPausedManual.value) {
        // Cancelling during this wait leaves the controls visible; the state is not rechecked
        // afterwards.
        delay(3000)
        isControlsVisible.value = false
    }
}
