/*
 * Declares the user data operations: profile reads and writes, rewards, withdrawals, transactions,
 * referrals, admin moderation and shared app configuration. Reads that track changes return Flows,
 * while one-shot actions are suspend functions that report their outcome as a Result value.
 */
package com.quavara.zereqa.domain.repository

import android.net.Uri
import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.domain.model.AppConfig
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.UpdateConfig
import com.quavara.zereqa.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    fun getUserProfile(uid: String): Flow<User?>
    /**
     * The referral code travels separately from the User and may be null.
     */
    suspend fun createUserProfile(user: User, referralCode: String?): Result<Unit>
    suspend fun updateUserProfile(uid: String, name: String?, photoUrl: String?): Result<Unit>
    suspend fun uploadProfilePicture(uid: String, uri: Uri): Result<String>
    suspend fun claimDailyLoyalty(uid: String): Result<Double>
    suspend fun requestWithdrawal(uid: String, amount: Double, method: String, details: String): Result<Unit>
    suspend fun getTransactions(uid: String): Result<List<Transaction>>
    /**
     * The type parameter defaults to null, so callers may omit it when listing transactions.
     */
    suspend fun getAllTransactions(type: String? = null): Result<List<Transaction>>
    suspend fun updateTransactionStatus(transactionId: String, status: String, reference: String? = null): Result<Unit>
    suspend fun rewardUser(uid: String, amount: Double, reason: String): Result<Unit>
    
    /**
     * Both counts come back in one Pair, and getReferralLists likewise pairs two user lists.
     */
    suspend fun getReferralCount(uid: String): Result<Pair<Int, Int>>
    suspend fun getReferralLists(uid: String): Result<Pair<List<User>, List<User>>>
    suspend fun updateUserStatus(uid: String, status: String): Result<Unit>
    suspend fun adjustBalance(uid: String, amount: Double, currency: String, reason: String, adminId: String): Result<Unit>
    suspend fun searchUsers(query: String): Result<List<User>>

    // System Config methods
    fun getUpdateConfig(): Flow<UpdateConfig>
    /**
     * Each config type pairs a suspend writer like this one, returning Result<Unit>, with a Flow
     * reader.
     */
    suspend fun updateUpdateConfig(config: UpdateConfig): Result<Unit>
    /**
     * Config readers are Flows, so collectors see later changes; a missing document emits the
     * defaults.
     */
    fun getAppConfig(): Flow<AppConfig>
    suspend fun updateAppConfig(config: AppConfig): Result<Unit>
    fun getAdMobConfig(): Flow<AdMobConfig>
    suspend fun updateAdMobConfig(config: AdMobConfig): Result<Unit>
}
