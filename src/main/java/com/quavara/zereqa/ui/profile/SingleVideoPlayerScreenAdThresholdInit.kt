package com.quavara.zereqa.ui.profile

import com.quavara.zereqa.domain.model.AdMobConfig

// Sets the first interstitial threshold from the AdMob config: the interstitial
// cooldown plus a random 0..30s offset, only when interstitials are enabled and the
// cooldown is at least 30s.
internal suspend fun SingleVideoPlayerScreenAdThresholdInit(
    adMobConfig: androidx.compose.runtime.State<AdMobConfig>,
    nextAdThreshold: androidx.compose.runtime.MutableState<Float>
) {
    val cfg = adMobConfig.value
    // Otherwise the threshold keeps its value; the interstitial loop only runs while it is above
    // zero.
    if (cfg.adsEnabled && cfg.interstitialEnabled && cfg.interstitialCooldownSec >= 30) {
        // Both ends are included, so a 60s cooldown gives 60 to 90s.
        nextAdThreshold.value = cfg.interstitialCooldownSec.toFloat() + (0..30).random()
    }
}
