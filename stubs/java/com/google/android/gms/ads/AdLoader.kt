// A stand-in for AdMob's AdLoader: loads a placeholder native ad (headline, body, call to action).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    /**
     * Always posts one fixed placeholder ad and then onAdLoaded, ignoring the request; AdMob
     * fetches over the network and may call onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        MobileAds.postOnMain {
            onNativeAdLoaded?.onNativeAdLoaded(
                NativeAd(
                    headline = "Sponsored",
                    body = "A placeholder ad for ad unit $adUnitId.",
                    callToAction = "Learn more",
                    icon = null
                )
            )
            adListener?.onAdLoaded()
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { onNativeAdLoaded = listener }

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build(): AdLoader = AdLoader(adUnitId, onNativeAdLoaded, adListener)
    }
}
