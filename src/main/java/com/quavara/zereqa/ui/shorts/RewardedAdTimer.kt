package com.quavara.zereqa.ui.shorts

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle

import com.quavara.zereqa.domain.model.AdMobConfig

import kotlinx.coroutines.delay

// Accumulates watch time and shows the rewarded prompt once the interval is reached.
internal suspend fun runRewardedAdTimer(
    isPageVisible: Boolean,
    pagerState: PagerState,
    viewModel: ShortsFeedViewModel,
    isPausedManualDelegate: MutableState<Boolean>,
    isBufferingDelegate: MutableState<Boolean>,
    adMobConfigDelegate: State<AdMobConfig>,
    lifecycleStateDelegate: State<Lifecycle.State>,
    isAdShowingDelegate: MutableState<Boolean>,
    isRewardedPromptShowingDelegate: MutableState<Boolean>,
    accumulatedTimeDelegate: State<Float>
) {
    if (!isPageVisible || isPausedManualDelegate.value || pagerState.isScrollInProgress || isBufferingDelegate.value || !adMobConfigDelegate.value.adsEnabled || !adMobConfigDelegate.value.rewardedEnabled || lifecycleStateDelegate.value != Lifecycle.State.RESUMED || isAdShowingDelegate.value || isRewardedPromptShowingDelegate.value) return
    // A zero or negative interval falls back to 300 seconds.
    val targetInterval = if (adMobConfigDelegate.value.rewardedAdIntervalSec > 0L) adMobConfigDelegate.value.rewardedAdIntervalSec else 300L
    delay(1000L)
    while (true) {
        // The running total lives in the view model and is read back through
        // accumulatedTimeDelegate, so this function never resets it.
        viewModel.incrementAccumulatedRewardedTime()
        if (accumulatedTimeDelegate.value >= targetInterval) {
            // Raising the prompt flag also blocks further runs through the guard above.
            isRewardedPromptShowingDelegate.value = true
            return
        }
        delay(1000L)
    }
}
