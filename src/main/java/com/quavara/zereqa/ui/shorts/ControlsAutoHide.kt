/*
 * Hides visible playback controls after three seconds, unless dragging or a manual pause is
 * active.
 */
package com.quavara.zereqa.ui.shorts

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun runControlsAutoHide(
    isControlsVisible: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    isPausedManual: MutableState<Boolean>
) {
    // Checked only before waiting, so a drag or pause that starts during the delay still hides the
    // controls.
    if (isControlsVisible.value && !isDragging.value && !isPausedManual.value) {
        delay(3000L)
        isControlsVisible.value = false
    }
}
