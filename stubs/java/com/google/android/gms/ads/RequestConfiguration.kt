// A stand-in for AdMob's RequestConfiguration: the settings every ad request is made with.
package com.google.android.gms.ads

class RequestConfiguration private constructor(private val testDeviceIds: List<String>) {

    fun toBuilder(): Builder = Builder().setTestDeviceIds(testDeviceIds)

    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String>?): Builder =
            apply { this.testDeviceIds = testDeviceIds?.toList() ?: emptyList() }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}
