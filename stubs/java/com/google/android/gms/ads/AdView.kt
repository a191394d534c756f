// A stand-in for AdMob's AdView: a real android View (a FrameLayout) so that Compose's AndroidView
// can host it. A load shows a plain grey "Ad" placeholder of the banner's size; tapping it opens the
// ad (onAdOpened).
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context) : FrameLayout(context) {
    private var adSize: AdSize? = null

    var adUnitId: String = ""

    var adListener: AdListener? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    /**
     * Ignores the request and always shows the grey Ad placeholder, then onAdLoaded; AdMob loads a
     * real ad and can fail.
     */
    fun loadAd(request: AdRequest) {
        MobileAds.postOnMain {
            val density = resources.displayMetrics.density
            val size = adSize ?: AdSize.BANNER
            removeAllViews()
            addView(
                TextView(context).apply {
                    text = "Ad"
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.DKGRAY)
                },
                LayoutParams((size.width * density).toInt(), (size.height * density).toInt(), Gravity.CENTER)
            )
            setOnClickListener { adListener?.onAdOpened() }
            adListener?.onAdLoaded()
        }
    }
}
