/*
 * A single shared object whose invoke ends as soon as it is called.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Returns at once without reading any pointer events. Given to Modifier.pointerInput, it only
 * makes its node a hit target, so the layers beneath don't get the taps. (A plain suspend
 * function type: Compose 1.7 has no PointerInputEventHandler.)
 */
internal object VideoInfoPointerInputNoOp : suspend (PointerInputScope) -> Unit {
    /**
     * The scope is never read, so no gesture is awaited and the coroutine finishes at once.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        // Do nothing
    }
}
