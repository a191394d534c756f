package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapToggleHandler(
    private val pausedManual: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each tap flips the manual pause flag and always sets controls visible, so a tap never
        // hides them.
        detectTapGestures(onTap = {
            pausedManual.value = !pausedManual.value
            controlsVisible.value = true
        })
    }
}
