// A stand-in for AdMob's AdListener: what a banner or native ad load tells its app.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(error: LoadAdError) {}

    open fun onAdOpened() {}
}
