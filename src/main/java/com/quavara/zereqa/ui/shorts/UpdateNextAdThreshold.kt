package com.quavara.zereqa.ui.shorts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.quavara.zereqa.domain.model.AdMobConfig

internal fun updateNextAdThreshold(
    adMobConfigDelegate: State<AdMobConfig>,
    nextAdThresholdDelegate: MutableState<Float>
) {
    if (adMobConfigDelegate.value.adsEnabled && adMobConfigDelegate.value.interstitialEnabled) {
        val baseCooldown = adMobConfigDelegate.value.interstitialCooldownSec.toFloat()
        // Cooldowns under 30 seconds leave the threshold unchanged; otherwise a 60-second cooldown
        // gives a threshold between 60 and 90.
        if (baseCooldown >= 30f) {
            // Adds 0 to 30 seconds of random jitter to the cooldown
            val jitter = (0..30).random().toFloat()
            nextAdThresholdDelegate.value = baseCooldown + jitter
        }
    }
}
