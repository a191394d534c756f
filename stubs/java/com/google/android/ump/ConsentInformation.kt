// A stand-in for UMP's ConsentInformation. There is no consent server here and no region that
// requires a form: an update always succeeds with NOT_REQUIRED, after which ads may be requested.
// Listeners are called on the main looper.
package com.google.android.ump

import android.app.Activity
import android.os.Handler
import android.os.Looper

class ConsentInformation internal constructor() {

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    @Volatile
    var consentStatus: Int = ConsentStatus.UNKNOWN
        private set

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        Handler(Looper.getMainLooper()).post {
            consentStatus = ConsentStatus.NOT_REQUIRED
            onSuccess.onConsentInfoUpdateSuccess()
        }
    }

    /**
     * Only NOT_REQUIRED counts here, unlike the real UMP, which also allows ads once consent is
     * OBTAINED, a status this stub lacks.
     */
    fun canRequestAds(): Boolean = consentStatus == ConsentStatus.NOT_REQUIRED
}
