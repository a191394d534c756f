package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Given to Modifier.pointerInput. A plain suspend function type stands where Compose 1.8's
 * PointerInputEventHandler would; Compose 1.7 has none.
 */
class TapToggleHandler(
    private val pausedManual: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) = with(scope) {
        // Each tap flips the manual pause flag and always sets controls visible, so a tap never
        // hides them.
        detectTapGestures(onTap = {
            pausedManual.value = !pausedManual.value
            controlsVisible.value = true
        })
    }
}
