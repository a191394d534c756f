/*
 * Immutable settings record in which every property has a default, so an instance built with no
 * arguments still has a complete set of values.
 */
package com.quavara.zereqa.domain.model

/**
 * As a data class, copy() can change single settings and keep the rest.
 */
data class AppConfig(
    val zrqPricePkr: Double = 0.25,
    val signupZrqBonus: Double = 1.0,
    val signupWalletValuePkr: Double = 500.0,
    val signupLoyaltyPoints: Double = 0.0,
    val dailyLoyaltyPointsReward: Double = 5.0,
    val referralZrqReward: Double = 0.10,
    val dailyClaimEnabled: Boolean = true,
    val referralSystemEnabled: Boolean = true,
    val minWithdrawalZrq: Double = 10000.0,
    val lastBulkImportTimestamp: Long = 0
)
