// A stand-in for Google Sign-In's GoogleSignIn (play-services-auth is served by no registry here).
// No Google account exists on this machine: the sign-in Intent is answered by the run or the test,
// which hands the activity a result Intent built by accountResult(...) (RESULT_OK) or
// failureResult(statusCode). getSignedInAccountFromIntent reads that Intent back as a Task, failing
// with the real ApiException(Status(code)) when it carries a status code or no account.
// The id token is plain text that the FirebaseAuth stand-in reads: see idTokenFor.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_SERVER_CLIENT_ID = "googlesignin.server_client_id"
    const val EXTRA_REQUEST_EMAIL = "googlesignin.request_email"
    const val EXTRA_EMAIL = "googlesignin.email"
    const val EXTRA_DISPLAY_NAME = "googlesignin.display_name"
    const val EXTRA_ID_TOKEN = "googlesignin.id_token"
    const val EXTRA_STATUS_CODE = "googlesignin.status_code"

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(options)

    /**
     * Reads only the extras that accountResult and failureResult set, whereas the real method
     * parses what the Google sign-in activity returns; a result from that activity fails here with
     * INTERNAL_ERROR.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            val code = data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR)
            return Tasks.forException(ApiException(Status(code)))
        }
        val email = data?.getStringExtra(EXTRA_EMAIL)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.INTERNAL_ERROR)))
        return Tasks.forResult(
            GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN))
        )
    }

    /**
     * For runs and tests: the id token naming this account, "email" or "email|Display Name". The
     * FirebaseAuth stand-in signs in (or creates) the account with that e-mail.
     */
    @JvmStatic
    fun idTokenFor(email: String, displayName: String?): String =
        if (displayName.isNullOrBlank()) email else "$email|$displayName"

    /** For runs and tests: the result Intent of a sign-in that picked this account. */
    @JvmStatic
    @JvmOverloads
    fun accountResult(
        email: String,
        displayName: String? = null,
        idToken: String? = idTokenFor(email, displayName)
    ): Intent = Intent()
        .putExtra(EXTRA_EMAIL, email)
        .putExtra(EXTRA_DISPLAY_NAME, displayName)
        .putExtra(EXTRA_ID_TOKEN, idToken)

    /** For runs and tests: the result Intent of a failed sign-in (e.g. CommonStatusCodes.NETWORK_ERROR). */
    @JvmStatic
    fun failureResult(statusCode: Int): Intent = Intent().putExtra(EXTRA_STATUS_CODE, statusCode)
}
