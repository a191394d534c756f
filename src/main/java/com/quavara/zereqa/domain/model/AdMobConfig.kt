package com.quavara.zereqa.domain.model

import com.google.firebase.firestore.PropertyName

/**
 * Ad-related configuration fields read from Firestore.
 */
data class AdMobConfig(
    // Global AdMob toggles
    val adsEnabled: Boolean = true,
    val bannerEnabled: Boolean = true,
    val interstitialEnabled: Boolean = true,
    val rewardedEnabled: Boolean = true,
    val watchEarnEnabled: Boolean = true,

    // Reward settings
    val rewardAmount: Double = 0.10,
    val minReward: Double = 0.05,
    val maxReward: Double = 0.10,

    // Frequency / cooldown controls
    val interstitialThreshold: Int = 3,
    val interstitialCooldownSec: Long = 120L,
    val rewardedAdIntervalSec: Long = 300L,
    val watchEarnCooldownSec: Long = 10800L,

    // Ad unit IDs
    val appId: String = "",
    val bannerUnitId: String = "",
    val interstitialUnitId: String = "",
    val rewardedUnitId: String = "",

    // Native ad ID for home screen
    val homeNativeAdUnitId: String = "",

    // Callback URL for rewarded ads
    val rewardedCallbackUrl: String = "",

    // Production flag. Getter and setter are mapped explicitly so Firestore
    // reads and writes it under the `isProduction` key.
    @get:PropertyName("isProduction")
    @set:PropertyName("isProduction")
    var isProduction: Boolean = false,

    // Per-placement ad toggles; all enabled by default.
    val bannerHomeEnabled: Boolean = true,
    val bannerSeriesEnabled: Boolean = true,
    val interstitialBetweenContentEnabled: Boolean = true
)
