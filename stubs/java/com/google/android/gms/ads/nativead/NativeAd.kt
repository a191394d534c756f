// A stand-in for AdMob's NativeAd: a placeholder native ad's assets (headline, body, call to
// action, optional icon).
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

class NativeAd internal constructor(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val icon: Image?
) {
    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    /** The placeholder holds no resources, so there is nothing to release. */
    fun destroy() {}
}
