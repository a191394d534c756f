/*
 * Clears a pending seek position held in Compose state when invoked, and leaves it alone if
 * already null.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SeekPositionResetter(private val seekPosition: MutableState<Float?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (seekPosition.value != null) {
            seekPosition.value = null
        }
    }
}
