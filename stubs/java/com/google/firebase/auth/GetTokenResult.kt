// A stand-in for Firebase Auth's GetTokenResult: the claims of a user's id token.
package com.google.firebase.auth

class GetTokenResult internal constructor(val claims: Map<String, Any>)
