// A stand-in for AdMob's RewardedAd: a placeholder full-screen ad; show() runs its
// FullScreenContentCallback on the main looper (shown, then the reward to the listener, then
// dismissed). Its reward is one unit of "Reward".
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor(val adUnitId: String) {
    private var shown = false

    /** Kept with the ad as the SDK keeps it; no server is called back here. */
    private var serverSideVerificationOptions: ServerSideVerificationOptions? = null

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions) {
        serverSideVerificationOptions = options
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        MobileAds.showFullScreen(shown, { fullScreenContentCallback }) {
            listener.onUserEarnedReward(RewardItem(1, "Reward"))
        }
        shown = true
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            // Always succeeds, never calling onAdFailedToLoad; AdMob's load goes over the network
            // and may fail.
            MobileAds.postOnMain {
                callback.onAdLoaded(RewardedAd(adUnitId))
            }
        }
    }
}
