// A stand-in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    /**
     * The Intent the app starts for a result. Nothing on this machine answers it: a run or test
     * answers it with GoogleSignIn.accountResult(...) or GoogleSignIn.failureResult(code). It carries
     * the web client id and the e-mail request that were asked for.
     */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail)

    /**
     * Does nothing and answers an already completed task, unlike the real client, which also
     * clears the signed-in account.
     */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
