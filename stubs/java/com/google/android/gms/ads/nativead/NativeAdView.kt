// A stand-in for AdMob's NativeAdView: a FrameLayout holding the views the app fills with a native
// ad's assets, tied to that ad by setNativeAd.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class NativeAdView(context: Context) : FrameLayout(context) {
    private var ad: NativeAd? = null

    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null

    /**
     * Only stores the ad; AdMob also tracks clicks and impressions.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        ad = nativeAd
    }
}
