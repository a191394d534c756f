// A stand-in for AdMob's AdRequest: a request with no targeting, as the project builds it.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
