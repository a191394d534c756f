/*
 * Sets the next interstitial threshold to the configured cooldown plus random jitter, but only
 * when ads and interstitials are both enabled.
 */
package com.quavara.zereqa.ui.shorts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.quavara.zereqa.domain.model.AdMobConfig

internal fun updateNextAdThreshold(
    adMobConfig: State<AdMobConfig>,
    nextAdThreshold: MutableState<Float>
) {
    if (adMobConfig.value.adsEnabled && adMobConfig.value.interstitialEnabled) {
        val baseCooldown = adMobConfig.value.interstitialCooldownSec.toFloat()
        // Cooldowns under 30 seconds leave the previous threshold unchanged. A cooldown of 45
        // gives a threshold between 45 and 75.
        if (baseCooldown >= 30f) {
            // Adds 0 to 30 seconds of random jitter to the cooldown
            val jitter = (0..30).random().toFloat()
            nextAdThreshold.value = baseCooldown + jitter
        }
    }
}
