// A stand-in for Firebase Auth's GoogleAuthProvider.
// The Google id token of these stand-ins is plain text: the account's e-mail, optionally followed
// by "|" and its display name, e.g. "ada@example.com|Ada Lovelace" (GoogleSignIn.idTokenFor builds
// it). FirebaseAuth.signInWithCredential signs in the account with that e-mail, creating it (with
// that name) when none is registered.
package com.google.firebase.auth

object GoogleAuthProvider {
    /**
     * The accessToken is dropped, unlike the real provider, which keeps it in the credential
     * alongside the id token.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}
