/*
 * Holds one user's profile, balances and reward timestamps as an immutable value; every property
 * has a default, so an instance can be built with no arguments.
 */
package com.quavara.zereqa.domain.model

/**
 * The optional referredBy, networkId and deviceId default to null, while the other strings default
 * to empty or fixed status text.
 */
data class User(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val profilePhotoUrl: String = "",
    val referralCode: String = "",
    val referredBy: String? = null,
    val walletBalance: Double = 0.0,
    val loyaltyPoints: Double = 0.0,
    val signupTimestamp: Long = 0L,
    val lastLoyaltyClaimTimestamp: Long = 0L,
    val accountStatus: String = "active",
    val signupRewardStatus: String = "pending",
    val lastAdRewardTimestamp: Long = 0L,
    val lastWatchEarnTimestamp: Long = 0L,
    val networkId: String? = null,
    val deviceId: String? = null
)
