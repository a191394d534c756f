// A stand-in for AdMob's InterstitialAd: a placeholder full-screen ad; show() runs its
// FullScreenContentCallback (shown, then dismissed) on the main looper.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds

class InterstitialAd private constructor(val adUnitId: String) {
    private var shown = false

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        MobileAds.showFullScreen(shown, { fullScreenContentCallback })
        shown = true
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Always succeeds, never calling onAdFailedToLoad; AdMob loads over the network and
            // may fail.
            MobileAds.postOnMain {
                callback.onAdLoaded(InterstitialAd(adUnitId))
            }
        }
    }
}
