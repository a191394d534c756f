package com.quavara.zereqa.ui.components

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Returns at once without reading any pointer events.
 */
private object PointerInputNoOpB : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Do nothing
    }
}
