// A stand-in for Firebase Auth's FirebaseUser: the signed-in account of the FirebaseAuth stand-in.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * getIdToken ignores forceRefresh and answers at once from the registered claims, unlike the real
 * user, which fetches a new token when forceRefresh is true.
 */
class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?
) {
    /** The id token's claims are the custom claims registered for this account. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(auth.claimsOf(uid)))
}
