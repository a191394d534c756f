// A stand-in for Firebase Auth's AuthCredential: what signInWithCredential is given.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String?)
