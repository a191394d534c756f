package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.pager.PagerState

import com.quavara.zereqa.domain.model.AdMobConfig

import kotlinx.coroutines.delay

// Adds one second per second of playback to the accumulated rewarded watch time and
// shows the rewarded prompt once it reaches the rewarded interval. Runs only when
// rewarded ads are enabled and the video is playing (not paused, buffering or
// scrolling), the screen is resumed and no ad or prompt is showing.
internal suspend fun SingleVideoPlayerScreenRewardedLoop(
    isPageVisible: Boolean,
    pagerState: PagerState,
    viewModel: SinglePlayerViewModel,
    isPausedManual: androidx.compose.runtime.MutableState<Boolean>,
    isBuffering: androidx.compose.runtime.MutableState<Boolean>,
    adMobConfig: androidx.compose.runtime.State<AdMobConfig>,
    lifecycleState: androidx.compose.runtime.State<androidx.lifecycle.Lifecycle.State>,
    isAdShowing: androidx.compose.runtime.MutableState<Boolean>,
    showRewardedPrompt: androidx.compose.runtime.MutableState<Boolean>,
    accumulatedTime: androidx.compose.runtime.State<Float>
) {
    val cfg = adMobConfig.value
    // Checked once at entry; later pauses, scrolls or lifecycle changes stop counting only if the
    // coroutine is cancelled.
    if (isPageVisible && !isPausedManual.value && !pagerState.isScrollInProgress &&
        !isBuffering.value && cfg.adsEnabled && cfg.rewardedEnabled &&
        lifecycleState.value == androidx.lifecycle.Lifecycle.State.RESUMED &&
        !isAdShowing.value && !showRewardedPrompt.value
    ) {
        // Rewarded interval from the config; falls back to 300s (5 minutes) when unset.
        val threshold =
            if (cfg.rewardedAdIntervalSec > 0) cfg.rewardedAdIntervalSec else 300L
        // Waits a full second before the first increment.
        delay(1000)
        while (true) {
            viewModel.incrementAccumulatedRewardedTime()
            // The threshold is compared with accumulatedTime, so whatever is already accumulated
            // counts toward it.
            if (accumulatedTime.value >= threshold) {
                isPausedManual.value = true
                // Both flags make the entry check fail, so a rerun doesn't count while the prompt
                // is up.
                showRewardedPrompt.value = true
                break
            }
            delay(1000)
        }
    }
}
