// A stand-in for AdMob's NativeAdOptions: the project asks for the defaults only.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor() {
    class Builder {
        fun build(): NativeAdOptions = NativeAdOptions()
    }
}
