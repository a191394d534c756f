package com.quavara.zereqa.ui.shorts

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun runControlsAutoHide(
    isControlsVisibleDelegate: MutableState<Boolean>,
    isDraggingLocalDelegate: MutableState<Boolean>,
    isPausedManualDelegate: MutableState<Boolean>
) {
    // Controls stay shown while dragging or paused; cancellation during the delay leaves them
    // visible.
    if (isControlsVisibleDelegate.value && !isDraggingLocalDelegate.value && !isPausedManualDelegate.value) {
        delay(3000L)
        isControlsVisibleDelegate.value = false
    }
}
