/*
 * Declares sign-in, sign-out and admin-access operations; the suspend calls report failure as a
 * Result value, while login state and admin status are exposed as Flows.
 */
package com.quavara.zereqa.domain.repository

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    fun getFirebaseUser(): FirebaseUser?
    fun getAdminAuthStatus(): Flow<AdminAuthStatus>
    fun getCurrentUserId(): String?
    fun isUserLoggedIn(): Flow<Boolean>
    suspend fun loginWithGoogle(idToken: String): Result<Unit>
    suspend fun logout(): Result<Unit>
    suspend fun loginAdmin(email: String, password: String): Result<Unit>
    suspend fun setupInitialAdmin(email: String, password: String, secret: String): Result<String>
    /**
     * Unlike getAdminAuthStatus, this gives a single one-shot answer rather than a stream of
     * changes.
     */
    suspend fun isCurrentUserAdmin(): Boolean
}
