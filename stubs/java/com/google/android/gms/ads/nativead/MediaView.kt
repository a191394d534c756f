// A stand-in for AdMob's MediaView: a FrameLayout showing a plain grey placeholder for the ad's media.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

class MediaView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.DKGRAY)
    }
}
