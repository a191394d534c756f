// A stand-in for UMP's ConsentForm: only its dismissal listener is used by the project.
package com.google.android.ump

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
