// A stand-in for AdMob's RewardItem: the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded

class RewardItem(val amount: Int, val type: String)
