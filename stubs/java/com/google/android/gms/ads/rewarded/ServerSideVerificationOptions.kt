// A stand-in for AdMob's ServerSideVerificationOptions: the user id and custom data a rewarded ad
// would pass to the app's server-side verification callback.
package com.google.android.gms.ads.rewarded

class ServerSideVerificationOptions private constructor(val userId: String, val customData: String) {
    class Builder {
        private var userId = ""
        private var customData = ""

        fun setUserId(userId: String): Builder = apply { this.userId = userId }

        fun setCustomData(customData: String): Builder = apply { this.customData = customData }

        fun build(): ServerSideVerificationOptions = ServerSideVerificationOptions(userId, customData)
    }
}
