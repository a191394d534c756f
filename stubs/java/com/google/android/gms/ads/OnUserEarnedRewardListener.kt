// A stand-in for AdMob's OnUserEarnedRewardListener: told the reward of a rewarded ad.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
