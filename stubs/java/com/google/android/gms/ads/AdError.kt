// A stand-in for AdMob's AdError and LoadAdError: why an ad failed to show or to load.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
