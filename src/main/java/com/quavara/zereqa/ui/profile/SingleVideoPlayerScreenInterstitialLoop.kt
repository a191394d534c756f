package com.quavara.zereqa.ui.profile

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.pager.PagerState

import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.util.AdsManager

import kotlinx.coroutines.delay

// Counts seconds of playback time on the visible page and shows an interstitial once
// the played time reaches the next ad threshold. Runs only while the video is playing
// (not paused, buffering or scrolling), the screen is resumed and no ad or rewarded
// prompt is showing.
internal suspend fun SingleVideoPlayerScreenInterstitialLoop(
    isPageVisible: Boolean,
    pagerState: PagerState,
    context: Context,
    isPausedManual: androidx.compose.runtime.MutableState<Boolean>,
    isBuffering: androidx.compose.runtime.MutableState<Boolean>,
    nextAdThreshold: androidx.compose.runtime.MutableState<Float>,
    lifecycleState: androidx.compose.runtime.State<androidx.lifecycle.Lifecycle.State>,
    isAdShowing: androidx.compose.runtime.MutableState<Boolean>,
    showRewardedPrompt: androidx.compose.runtime.MutableState<Boolean>,
    sessionPlayedTime: androidx.compose.runtime.MutableState<Float>,
    adMobConfig: androidx.compose.runtime.State<AdMobConfig>
) {
    // These checks run once at entry; the loop never rechecks them and only stops at the threshold
    // or on cancellation during a delay.
    if (isPageVisible && !isPausedManual.value && !pagerState.isScrollInProgress &&
        !isBuffering.value && nextAdThreshold.value > 0f &&
        lifecycleState.value == androidx.lifecycle.Lifecycle.State.RESUMED &&
        !isAdShowing.value && !showRewardedPrompt.value
    ) {
        // A second counts only after a full second has passed.
        delay(1000)
        while (true) {
            sessionPlayedTime.value += 1.0f
            if (sessionPlayedTime.value >= nextAdThreshold.value) {
                // Threshold reached: pause and show an interstitial.
                isPausedManual.value = true
                // The context must be an Activity, or this cast throws.
                val activity = context as Activity
                // Until this callback runs, the counter stays at or above the threshold and
                // playback stays paused.
                AdsManager.showInterstitial(activity, true) {
                    isPausedManual.value = false
                    // Reset counter and schedule the next interstitial after the
                    // cooldown plus a random 0..30s offset.
                    sessionPlayedTime.value = 0f
                    // A 120s cooldown gives a next threshold of 120 to 150s.
                    nextAdThreshold.value =
                        adMobConfig.value.interstitialCooldownSec.toFloat() + (0..30).random()
                }
                // Counting stops while the ad shows; the manual pause makes the entry check fail
                // on a rerun.
                break
            }
            delay(1000)
        }
    }
}
