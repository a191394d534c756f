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
    isPausedManual: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    adMobConfig: State<AdMobConfig>,
    lifecycleState: State<Lifecycle.State>,
    isAdShowing: MutableState<Boolean>,
    isRewardedPromptShowing: MutableState<Boolean>,
    accumulatedTime: State<Float>
) {
    if (!isPageVisible || isPausedManual.value || pagerState.isScrollInProgress || isBuffering.value || !adMobConfig.value.adsEnabled || !adMobConfig.value.rewardedEnabled || lifecycleState.value != Lifecycle.State.RESUMED || isAdShowing.value || isRewardedPromptShowing.value) return
    // A zero or negative interval falls back to 300 seconds.
    val targetInterval = if (adMobConfig.value.rewardedAdIntervalSec > 0L) adMobConfig.value.rewardedAdIntervalSec else 300L
    delay(1000L)
    while (true) {
        // The running total lives in the view model and is read back through
        // accumulatedTime, so this function never resets it.
        viewModel.incrementAccumulatedRewardedTime()
        if (accumulatedTime.value >= targetInterval) {
            // Raising the prompt flag also blocks further runs through the guard above.
            isRewardedPromptShowing.value = true
            return
        }
        delay(1000L)
    }
}
