// A stand-in for Firebase Auth's FirebaseAuthException: how the FirebaseAuth stand-in fails a sign-in
// (unknown account, wrong password, a Google id token that names no account).
package com.google.firebase.auth

/**
 * This takes only a message, unlike the real class, whose constructor also needs an error code.
 */
class FirebaseAuthException(message: String) : Exception(message)
