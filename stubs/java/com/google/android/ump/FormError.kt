// A stand-in for UMP's FormError: why a consent update or form failed.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
