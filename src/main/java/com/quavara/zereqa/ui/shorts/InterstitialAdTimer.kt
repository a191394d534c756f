/*
 * Runs the interstitial ad cadence for one visible page. After the gating checks pass, it adds one
 * second per second to the shared played time until it reaches the threshold. It then pauses
 * playback and shows the ad. The ad callback resumes playback, clears the counter and picks a new
 * threshold, so the caller must relaunch this to keep counting.
 */
package com.quavara.zereqa.ui.shorts

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle

import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.util.AdsManager

import kotlinx.coroutines.delay

// Counts played seconds and shows an interstitial once the threshold is reached.
internal suspend fun runInterstitialAdTimer(
    isPageVisible: Boolean,
    pagerState: PagerState,
    context: Context,
    isPausedManual: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    nextAdThreshold: MutableState<Float>,
    lifecycleState: State<Lifecycle.State>,
    isAdShowing: MutableState<Boolean>,
    isRewardedPromptShowing: MutableState<Boolean>,
    sessionPlayedTime: MutableState<Float>,
    adMobConfig: State<AdMobConfig>
) {
    // A threshold of zero or less also skips counting, and none of these conditions is checked
    // again inside the loop.
    if (!isPageVisible || isPausedManual.value || pagerState.isScrollInProgress || isBuffering.value || !(nextAdThreshold.value > 0f) || lifecycleState.value != Lifecycle.State.RESUMED || isAdShowing.value || isRewardedPromptShowing.value) return
    delay(1000L)
    while (true) {
        sessionPlayedTime.value = sessionPlayedTime.value + 1f
        if (sessionPlayedTime.value >= nextAdThreshold.value) {
            isPausedManual.value = true
            AdsManager.showInterstitial(context as Activity, true) {
                isPausedManual.value = false
                sessionPlayedTime.value = 0f
                // Example: a cooldown of 60 with jitter 12 gives a next threshold of 72 seconds.
                val jitter = (0..30).random().toFloat()
                nextAdThreshold.value = adMobConfig.value.interstitialCooldownSec.toFloat() + jitter
            }
            return
        }
        delay(1000L)
    }
}
