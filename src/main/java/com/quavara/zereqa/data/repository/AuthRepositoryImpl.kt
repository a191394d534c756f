/*
 * Decides whether the signed-in Firebase user is an admin, first from an "admin" claim in the
 * cached ID token and then from an "admins" Firestore document with role "admin", found by UID or
 * matched by email. getAdminAuthStatus streams this decision on every auth change, while
 * isCurrentUserAdmin answers it once; both rely on checkFirestoreAdmin. When the streamed check
 * grants access, ensureUidAdminDoc writes a UID-keyed copy of an email-matched document so later
 * lookups can find it directly. Sign-in uses email and password or a Google ID token, and logout
 * clears both the Firebase and the Google Sign-In sessions.
 */
package com.quavara.zereqa.data.repository

import android.content.Context
import android.util.Log
import com.quavara.zereqa.domain.repository.AdminAuthStatus
import com.quavara.zereqa.domain.repository.AuthRepository
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Firebase implementation of AuthRepository
 * Handles admin-only authentication with role-based access control
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val firebaseAuth: FirebaseAuth,
    private val firestore: FirebaseFirestore,
    @ApplicationContext private val context: Context
) : AuthRepository {

    /**
     * Emits Loading and then Authorized or Unauthorized for each signed-in state, and Unauthorized
     * for a signed-out state, so collectors see every auth change in order.
     */
    override fun getAdminAuthStatus(): Flow<AdminAuthStatus> = callbackFlow {
        // Holds the running check so that a newer auth event, or closing the flow, can cancel it
        // before it sends a stale result.
        var verificationJob: Job? = null

        /**
         * AuthStateListener:
         * 1. Detects login/logout.
         * 2. Reads the cached token's 'admin' claim.
         * 3. Falls back to a Firestore role check.
         */
        val listener = FirebaseAuth.AuthStateListener { auth ->
            // Cancel any pending verification as auth state changed
            verificationJob?.cancel()
            
            val user = auth.currentUser
            Log.d("AUTH_FLOW", "Listener Triggered: user=${user?.email ?: "null"}")
            
            if (user != null) {
                trySend(AdminAuthStatus.Loading)
                
                // launch runs in the callbackFlow's producer scope, so the check is also cancelled
                // when the collector stops collecting.
                verificationJob = launch {
                    try {
                        // Passing false reuses the cached token, so a claim granted after that
                        // token was issued is not seen until the token refreshes; the Firestore
                        // fallback still admits such a user.
                        val tokenResult = user.getIdToken(false).await()
                        // A missing claim or a non-Boolean value, such as the string "true", both
                        // count as false.
                        val isAdminClaim = tokenResult.claims["admin"] as? Boolean ?: false
                        Log.d("AUTH_FLOW", "Check Claims: isAdminClaim=$isAdminClaim")
                        
                        if (isAdminClaim) {
                            trySend(AdminAuthStatus.Authorized)
                        } else {
                            val isAdmin = checkFirestoreAdmin(user.uid, user.email)
                            if (!isAdmin) trySend(AdminAuthStatus.Unauthorized)
                            else {
                                // Runs before Authorized is sent; its own failures are logged and
                                // swallowed, so a failed copy never withholds access.
                                ensureUidAdminDoc(user.uid, user.email)
                                trySend(AdminAuthStatus.Authorized)
                            }
                        }
                    } catch (e: Exception) {
                        // A check cancelled by a newer auth state sends nothing; any other failure
                        // counts as not an admin, as in isCurrentUserAdmin.
                        if (e is CancellationException) throw e
                        Log.e("AUTH_FLOW", "Verification Error: ${e.message}")
                        trySend(AdminAuthStatus.Unauthorized)
                    }
                }
            } else {
                trySend(AdminAuthStatus.Unauthorized)
            }
        }
        
        firebaseAuth.addAuthStateListener(listener)
        awaitClose {
            verificationJob?.cancel()
            firebaseAuth.removeAuthStateListener(listener)
        }
    }

    /**
     * One-time verification: token claim first, then Firestore.
     */
    override suspend fun isCurrentUserAdmin(): Boolean {
        // With no signed-in user the answer is false and no network call is made.
        val user = firebaseAuth.currentUser ?: return false
        try {
            val tokenResult = user.getIdToken(false).await()
            val isAdminClaim = tokenResult.claims["admin"] as? Boolean ?: false
            // Firestore is queried only when the claim is absent or false. Unlike the flow, this
            // path never writes a UID-keyed document.
            return isAdminClaim || checkFirestoreAdmin(user.uid, user.email)
        } catch (e: Exception) { return false }
    }

    override fun getCurrentUserId(): String? = firebaseAuth.currentUser?.uid

    /**
     * Helper to ensure there's a document keyed by UID for direct lookups.
     */
    internal suspend fun ensureUidAdminDoc(uid: String, email: String?) {
        try {
            val uidDoc = firestore.collection("admins").document(uid).get().await()
            // A UID document that exists with role "admin" needs nothing; one that is missing or
            // has another role is replaced by the copy below.
            if (!uidDoc.exists() || !hasAdminRole(uidDoc)) {
                // Copy the email-keyed admin document to a UID-keyed one
                if (email != null) {
                    val emailQuery = firestore.collection("admins")
                        .whereEqualTo("email", email)
                        .limit(1)
                        .get().await()
                    
                    if (!emailQuery.documents.isEmpty()) {
                        // Copies every field of the email-matched document and adds uid. The role
                        // of that document is not checked here; getAdminAuthStatus calls this only
                        // after checkFirestoreAdmin returned true.
                        val data = emailQuery.documents[0].data?.toMutableMap() ?: mutableMapOf()
                        data["uid"] = uid
                        // set() without merge replaces the whole UID document, including any
                        // fields it held before.
                        firestore.collection("admins").document(uid).set(data).await()
                    }
                }
            }
        } catch (e: Exception) { 
            Log.e("AUTH_REPO", "Failed to ensure UID admin doc: ${e.message}")
        }
    }

    /**
     * Dual lookup:
     * 1. Direct UID check.
     * 2. Email lookup (Fallback).
     */
    internal suspend fun checkFirestoreAdmin(uid: String, email: String?): Boolean {
        return try {
            // 1. Direct UID Lookup
            val uidDoc = firestore.collection("admins").document(uid).get().await()
            // A UID document with a different role does not end the lookup. For example, a UID
            // document with role "editor" and an email-matched one with role "admin" still give
            // true.
            if (uidDoc.exists() && hasAdminRole(uidDoc)) return true
            
            // 2. Email Fallback Lookup
            if (email == null) return false
            // With limit(1), only one document is examined even when several share the same email.
            val emailQuery = firestore.collection("admins")
                .whereEqualTo("email", email)
                .limit(1)
                .get().await()
            
            // No match gives false, and any Firestore error in either lookup also gives false.
            emailQuery.documents.firstOrNull()?.let { hasAdminRole(it) } ?: false
        } catch (e: Exception) { false }
    }

    /**
     * Checks if an admin document has the "admin" role.
     */
    private fun hasAdminRole(doc: DocumentSnapshot): Boolean {
        // A missing role becomes "" and never matches; the comparison is case-sensitive, so
        // "Admin" fails.
        val role = doc.getString("role") ?: ""
        return role == "admin"
    }



    override suspend fun loginAdmin(email: String, password: String): Result<Unit> {
        return try {
            // Only signs in. Admin status is decided afterwards by the auth-state listeners
            // reacting to the new user.
            firebaseAuth.signInWithEmailAndPassword(email, password).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun logout(): Result<Unit> {
        return try {
            // 1. Sign out from Firebase
            firebaseAuth.signOut()
            
            // 2. Sign out from Google (Clear the authorized account)
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
            // Firebase signOut has already run, so if the Google sign-out fails, a failure is
            // returned even though the Firebase user is already signed out.
            val googleSignInClient = GoogleSignIn.getClient(context, gso)
            googleSignInClient.signOut().await() // Wait for Google to clear the session
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Always returns a failure, whatever the arguments.
     */
    override suspend fun setupInitialAdmin(
        email: String,
        password: String,
        secret: String
    ): Result<String> {
        // Setup is done manually via Firebase Console
        return Result.failure(Exception("Manual setup required via Firebase Console"))
    }

    /**
     * Google Sign-In: exchanges the Google ID token for a Firebase credential.
     */
    override suspend fun loginWithGoogle(idToken: String): Result<Unit> {
        Log.d("AUTH_FLOW", "loginWithGoogle started in Repository")
        return try {
            // Only the Google ID token is used; the access token argument is null.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            val result = firebaseAuth.signInWithCredential(credential).await()
            Log.d("AUTH_FLOW", "signInWithCredential success for: ${result.user?.email}")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("AUTH_FLOW", "signInWithCredential failed: ${e.message}", e)
            Result.failure(e)
        }
    }



    override fun isUserLoggedIn(): Flow<Boolean> = callbackFlow {
        // Sends the current state at once, then one value per auth change. Any signed-in user
        // gives true, whether or not they are an admin.
        trySend(firebaseAuth.currentUser != null)
        val authStateListener = FirebaseAuth.AuthStateListener { auth ->
            trySend(auth.currentUser != null)
        }
        firebaseAuth.addAuthStateListener(authStateListener)
        awaitClose {
            firebaseAuth.removeAuthStateListener(authStateListener)
        }
    }

    override fun getFirebaseUser(): FirebaseUser? = firebaseAuth.currentUser
}
