// A stand-in for Firebase Auth's FirebaseAuth (firebase-auth is served by no registry here).
// Written from the project's callers: one process-wide instance that signs in with e-mail and
// password against accounts a run or a test registers here, or with a Google id token (see
// GoogleAuthProvider for its plain format); it keeps the current user and tells auth state
// listeners on the main looper, as the real one does, when they register and on every change.
package com.google.firebase.auth

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    /** An account known to the stand-in; password null means it can only sign in with Google. */
    internal class Account(
        val uid: String,
        val email: String,
        val password: String?,
        val displayName: String?,
        val photoUrl: String?,
        val claims: Map<String, Any>
    )

    private val accounts = LinkedHashMap<String, Account>() // by lower-cased e-mail
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        postTo(listener)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    /**
     * Sign-in tasks are already complete when returned, and every failure uses the base
     * FirebaseAuthException. The real FirebaseAuth completes them later, after a server call, and
     * fails them with subclasses such as FirebaseAuthInvalidUserException or
     * FirebaseAuthInvalidCredentialsException.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = synchronized(accounts) { accounts[email.trim().lowercase()] }
            ?: return Tasks.forException(FirebaseAuthException("No account is registered for \"$email\"."))
        if (account.password == null || account.password != password) {
            return Tasks.forException(FirebaseAuthException("Wrong password for \"$email\"."))
        }
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken
            ?: return Tasks.forException(FirebaseAuthException("The credential carries no id token."))
        val email = token.substringBefore('|').trim()
        val name = token.substringAfter('|', "").trim().ifEmpty { null }
        if (!email.contains('@')) {
            return Tasks.forException(FirebaseAuthException("The Google id token \"$token\" names no account."))
        }
        val account = synchronized(accounts) {
            accounts.getOrPut(email.lowercase()) {
                Account(newUid(), email, null, name, null, emptyMap())
            }
        }
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    fun signOut() {
        if (currentUser == null) return
        currentUser = null
        notifyListeners()
    }

    /** The custom claims of the account with this uid, as its id token carries them. */
    internal fun claimsOf(uid: String): Map<String, Any> =
        synchronized(accounts) { accounts.values.firstOrNull { it.uid == uid }?.claims } ?: emptyMap()

    private fun signIn(account: Account): FirebaseUser {
        val user = FirebaseUser(
            this, account.uid, account.email, account.displayName, account.photoUrl?.let { Uri.parse(it) }
        )
        currentUser = user
        notifyListeners()
        return user
    }

    private fun notifyListeners() {
        listeners.forEach { postTo(it) }
    }

    private fun postTo(listener: AuthStateListener) {
        Handler(Looper.getMainLooper()).post {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this)
        }
    }

    companion object {
        private val sharedInstance by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = sharedInstance

        /**
         * For runs and tests: registers (or replaces) an account that can sign in with this e-mail
         * and password; a null password allows Google sign-in only. The claims are what
         * getIdToken(false) hands back (e.g. mapOf("admin" to true)). Returns the account's uid
         * (the one given, else the replaced account's, else a new one).
         */
        @JvmStatic
        @JvmOverloads
        fun registerAccount(
            email: String,
            password: String?,
            uid: String? = null,
            claims: Map<String, Any> = emptyMap(),
            displayName: String? = null,
            photoUrl: String? = null
        ): String = synchronized(sharedInstance.accounts) {
            val key = email.trim().lowercase()
            val id = uid ?: sharedInstance.accounts[key]?.uid ?: newUid()
            sharedInstance.accounts[key] = Account(id, email.trim(), password, displayName, photoUrl, claims)
            id
        }

        /** For tests: forgets every account and listener and signs out, without telling anyone. */
        @JvmStatic
        fun resetForTests() {
            synchronized(sharedInstance.accounts) { sharedInstance.accounts.clear() }
            sharedInstance.listeners.clear()
            sharedInstance.currentUser = null
        }

        private fun newUid(): String = UUID.randomUUID().toString().replace("-", "").take(28)
    }
}
