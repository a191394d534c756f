// A stand-in for AdMob's OnInitializationCompleteListener: told when MobileAds.initialize is done.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
