/*
 * Ends a Compose effect by taking a YouTube player view off its lifecycle and releasing it. A null
 * view does nothing.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubePlayerDisposable(
    private val playerView: YouTubePlayerView?,
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner
) : DisposableEffectResult {
    override fun dispose() {
        playerView?.let {
            // The observer is removed before release, so lifecycle events stop reaching the
            // released view.
            lifecycleOwner.lifecycle.removeObserver(it)
            it.release()
        }
    }
}
