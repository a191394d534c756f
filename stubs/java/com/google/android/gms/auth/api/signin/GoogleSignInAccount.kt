// A stand-in for Google Sign-In's GoogleSignInAccount: the account a sign-in result carries.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val email: String?,
    val displayName: String?,
    val idToken: String?
)
