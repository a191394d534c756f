/*
 * Reads and writes the app's user accounts, wallet and loyalty balances, transaction ledger and
 * remote configuration in Firestore, and uploads profile pictures through a separate HTTP API.
 * Live data (a profile and the three config documents) is exposed as flows backed by snapshot
 * listeners. One-shot operations are suspend functions that return a Result instead of throwing.
 * Every balance change runs inside a Firestore transaction that also writes a matching entry to
 * the transactions collection, so a balance and its history change together. Referrals link users
 * through the referrer's referral code stored in referredBy rather than a document id, and several
 * methods resolve that code with a query.
 */
package com.quavara.zereqa.data.repository

import android.content.Context
import android.util.Log
import com.quavara.zereqa.data.remote.ZereqaApiService
import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.domain.model.AppConfig
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.UpdateConfig
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.domain.repository.UserRepository
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hilt provides one shared instance. Its only state is the collection references, so concurrent
 * calls from different screens interact only through Firestore.
 */
@Singleton
class UserRepositoryImpl @Inject constructor(
    private val firestore: FirebaseFirestore,
    private val zereqaApi: ZereqaApiService,
    @ApplicationContext private val context: Context
) : UserRepository {

    /**
     * User documents are keyed by uid. Fields such as walletBalance, loyaltyPoints, referralCode
     * and referredBy are read and incremented by name throughout, so these strings must match the
     * User model's property names.
     */
    private val usersCollection = firestore.collection("users")
    /**
     * Holds three fixed documents: app_config, admob_config and update_config. Each reader falls
     * back to the model's default constructor when its document is missing.
     */
    private val configCollection = firestore.collection("config")
    /**
     * One flat ledger for all users. Each entry's document id is generated first and also stored
     * inside the entry as its id field, and entries are found by their userId and type fields.
     */
    private val transactionsCollection = firestore.collection("transactions")

    /**
     * Emits the current profile and then every change. It emits null while the document does not
     * exist and ends the flow with the listener's error.
     */
    override fun getUserProfile(uid: String): Flow<User?> = callbackFlow {
        val subscription = usersCollection.document(uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Closing with the error makes collectors see it as an exception, and
                    // awaitClose below still removes the listener.
                    close(error)
                    return@addSnapshotListener
                }
                // trySend does not suspend, which the listener callback cannot do. If the flow's
                // buffer is full, the value is dropped rather than blocking.
                trySend(snapshot?.toObject(User::class.java))
            }
        // Keeps the producer alive until the collector cancels, then detaches the listener so
        // snapshots stop arriving.
        awaitClose { subscription.remove() }
    }

    /**
     * Creates the profile at most once. The referral code and the shared-device check are resolved
     * with plain queries first; then a transaction writes the user with signup rewards only if no
     * document exists yet. A repeated call for an existing uid therefore succeeds without changing
     * anything. Any failure, including a query error in the first two steps, is returned as
     * Result.failure.
     */
    override suspend fun createUserProfile(user: User, referralCode: String?): Result<Unit> {
        return try {
            var validatedReferredBy: String? = null
            
            // Step 1: Prep referral code if provided
            if (!referralCode.isNullOrBlank()) {
                // Codes are compared in upper case because new codes are generated in upper case
                // below; for example " abc123 " becomes "ABC123".
                val codeUpper = referralCode.trim().uppercase()
                val query = usersCollection.whereEqualTo("referralCode", codeUpper).limit(1).get().await()
                val referrer = query.documents.firstOrNull()
                // A code that matches nobody, or that matches the new user's own document, is
                // dropped silently, and signup continues with referredBy left null.
                if (referrer != null && referrer.id != user.uid) {
                    // The code itself is stored, not the referrer's uid. claimDailyLoyalty and the
                    // referral queries later resolve it back to a document.
                    validatedReferredBy = codeUpper
                }
            }

            // Step 2: Fraud Detection - Check device farming BEFORE transaction
            var isFraudDetected = false
            // Users without a deviceId skip this check. Only a document with a different id
            // counts, so re-running signup for the same uid on the same device is not flagged.
            user.deviceId?.let { deviceId ->
                val duplication = usersCollection.whereEqualTo("deviceId", deviceId)
                    .limit(1).get().await().documents.firstOrNull()
                if (duplication != null && duplication.id != user.uid) {
                    isFraudDetected = true
                    Log.w("USER_REPO", "Shared device detected for ${user.uid}")
                }
            }

            // Step 3: Atomic transaction for user creation and initial bonuses
            firestore.runTransaction { transaction ->
                val userRef = usersCollection.document(user.uid)
                // Firestore transactions must do all reads before any writes, which is why both
                // the user and config documents are read before set is called.
                val snapshot = transaction.get(userRef)
                
                // Only initialize if the document doesn't exist yet (atomic check inside transaction)
                if (!snapshot.exists()) {
                    // Because config is read inside the transaction, a concurrent config change
                    // makes the transaction retry with the new values.
                    val configSnapshot = transaction.get(configCollection.document("app_config"))
                    val config = configSnapshot.toObject(AppConfig::class.java) ?: AppConfig()

                    // The wallet bonus is the flat ZRQ bonus plus the PKR signup value converted
                    // at the ZRQ price. With signupZrqBonus 10, signupWalletValuePkr 100 and
                    // zrqPricePkr 50, the user starts with 10 + 100 / 50 = 12 ZRQ. A flagged
                    // device gets zero of both bonuses.
                    val bonusZrq = if (isFraudDetected) 0.0 else (config.signupZrqBonus + (config.signupWalletValuePkr / config.zrqPricePkr))
                    val bonusPoints = if (isFraudDetected) 0.0 else config.signupLoyaltyPoints
                    // The code is the first six uid characters in upper case; for example, uid
                    // "k9xq2mAbc" gives "K9XQ2M".
                    val newReferralCode = user.uid.take(6).uppercase()

                    // copy overwrites these seven fields, so whatever the caller passed for them
                    // is ignored.
                    val finalUser = user.copy(
                        walletBalance = bonusZrq,
                        loyaltyPoints = bonusPoints,
                        referralCode = newReferralCode,
                        referredBy = validatedReferredBy,
                        signupTimestamp = System.currentTimeMillis(),
                        accountStatus = if (isFraudDetected) "under_review" else "active",
                        signupRewardStatus = if (isFraudDetected) "under_review" else "granted"
                    )

                    // set replaces the whole document, and it only runs when the existence check
                    // above found no document.
                    transaction.set(userRef, finalUser)

                    // Record transaction history for welcome bonus if granted
                    if (!isFraudDetected && bonusZrq > 0) {
                        // The ledger entry records the same bonusZrq credited to walletBalance.
                        // Signup loyalty points get no ledger entry.
                        val signupTx = Transaction(
                            id = transactionsCollection.document().id,
                            userId = user.uid,
                            title = "Welcome Bonus",
                            type = "signup_bonus",
                            amount = bonusZrq,
                            currency = "ZRQ",
                            isCredit = true,
                            timestamp = System.currentTimeMillis(),
                            reference = "Welcome Bonus",
                            status = "Completed"
                        )
                        // The entry id came from a fresh document reference, so the entry is
                        // written to the document whose id matches its stored id field.
                        transaction.set(transactionsCollection.document(signupTx.id), signupTx)
                    }
                }
            }.await()

            // Reached both when a profile was created and when one already existed.
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("USER_REPO", "createUserProfile failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Grants the daily loyalty points at most once per 24 hours and returns the amount granted.
     * When the user was referred, the referrer's wallet is credited in the same transaction, on
     * every successful claim and not only the first. Cooldown, disabled-claim and missing-profile
     * errors come back as Result.failure carrying the messages thrown inside the transaction.
     */
    override suspend fun claimDailyLoyalty(uid: String): Result<Double> {
        return try {
            Log.d("USER_REPO", "claimDailyLoyalty started for $uid")
            
            // Step 1: Resolve referral metadata before the transaction
            val userSnapshot = usersCollection.document(uid).get().await()
            val referredBy = if (userSnapshot.exists()) userSnapshot.getString("referredBy") else null
            // The email only labels the referrer's ledger entry. A missing document or email falls
            // back to "User".
            val userEmail = if (userSnapshot.exists()) userSnapshot.getString("email") ?: "User" else "User"
            
            var referrerId: String? = null
            if (!referredBy.isNullOrBlank()) {
                try {
                    val codeUpper = referredBy.trim().uppercase()
                    val query = usersCollection.whereEqualTo("referralCode", codeUpper).limit(1).get().await()
                    val referrer = query.documents.firstOrNull()
                    if (referrer != null && referrer.id != uid) referrerId = referrer.id
                } catch (e: Exception) {
                    Log.w("USER_REPO", "Referrer resolution failed: ${e.message}")
                }
            }

            // Step 2: Execute the claim transaction
            val dailyPointsEarned = firestore.runTransaction { transaction ->
                val userRef = usersCollection.document(uid)
                // A missing profile aborts the transaction before anything is written.
                val user = transaction.get(userRef).toObject(User::class.java)
                    ?: throw Exception("User profile not found")
                
                val configSnapshot = transaction.get(configCollection.document("app_config"))
                val config = configSnapshot.toObject(AppConfig::class.java) ?: AppConfig()
                
                // Checked before the cooldown, so a disabled claim reports that instead of a wait
                // time.
                if (!config.dailyClaimEnabled) throw Exception("Daily claim disabled")
                
                val now = System.currentTimeMillis()
                if (now - user.lastLoyaltyClaimTimestamp < 24 * 60 * 60 * 1000) {
                    // Integer division truncates. A claim made 20.5 hours ago leaves 3.5 hours,
                    // which is reported as "Claimable in 3 hours".
                    val hours = (24 * 60 * 60 * 1000 - (now - user.lastLoyaltyClaimTimestamp)) / (1000 * 60 * 60)
                    throw Exception("Claimable in $hours hours")
                }

                val points = config.dailyLoyaltyPointsReward
                val referralReward = config.referralZrqReward
                
                // increment is applied to the stored value, so concurrent writes to loyaltyPoints
                // from other paths are not lost.
                transaction.update(userRef, "loyaltyPoints", FieldValue.increment(points))
                // This stored time is what the cooldown check above compares against on the next
                // call.
                transaction.update(userRef, "lastLoyaltyClaimTimestamp", now)
                
                // Log user transaction
                val userTx = Transaction(
                    id = transactionsCollection.document().id,
                    userId = uid,
                    title = "Daily Loyalty Claim",
                    type = "daily_claim",
                    amount = points,
                    currency = "POINTS",
                    isCredit = true,
                    timestamp = now,
                    reference = "Daily Loyalty Claim",
                    status = "Completed"
                )
                transaction.set(transactionsCollection.document(userTx.id), userTx)

                // Reward the referrer Inside the SAME transaction
                if (referrerId != null && config.referralSystemEnabled && referralReward > 0) {
                    val referrerRef = usersCollection.document(referrerId!!)
                    // The referrer receives ZRQ in walletBalance while the claimant receives
                    // loyalty points, so the two credits are in different currencies.
                    transaction.update(referrerRef, "walletBalance", FieldValue.increment(referralReward))
                    
                    // This ledger entry belongs to the referrer and is labelled with the
                    // claimant's email.
                    val referrerTx = Transaction(
                        id = transactionsCollection.document().id,
                        userId = referrerId!!,
                        title = "Referral Claim Bonus",
                        type = "referral_bonus",
                        amount = referralReward,
                        currency = "ZRQ",
                        isCredit = true,
                        timestamp = now,
                        reference = "Bonus from: $userEmail",
                        status = "Completed"
                    )
                    transaction.set(transactionsCollection.document(referrerTx.id), referrerTx)
                }

                // The lambda's last expression becomes the runTransaction result, so the caller
                // gets the configured points even though the write used an increment.
                points
            }.await()

            Result.success(dailyPointsEarned)
        } catch (e: Exception) {
            Log.e("USER_REPO", "claimDailyLoyalty failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Emits the current app_config and every later change. Listener errors are ignored: the
     * snapshot is then null, the default AppConfig is emitted, and collectors never see a failure.
     */
    override fun getAppConfig(): Flow<AppConfig> = callbackFlow {
        val subscription = configCollection.document("app_config")
            .addSnapshotListener { snapshot, _ ->
                val config = snapshot?.toObject(AppConfig::class.java) ?: AppConfig()
                trySend(config)
            }
        awaitClose { subscription.remove() }
    }

    override suspend fun updateAppConfig(config: AppConfig): Result<Unit> {
        return try {
            // merge writes every property of the given object and leaves any other stored fields
            // untouched. It creates the document if it is absent.
            configCollection.document("app_config").set(config, SetOptions.merge()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same listener pattern as getAppConfig, applied to admob_config with AdMobConfig defaults.
     */
    override fun getAdMobConfig(): Flow<AdMobConfig> = callbackFlow {
        val subscription = configCollection.document("admob_config")
            .addSnapshotListener { snapshot, _ ->
                val config = snapshot?.toObject(AdMobConfig::class.java) ?: AdMobConfig()
                trySend(config)
            }
        awaitClose { subscription.remove() }
    }

    override suspend fun updateAdMobConfig(config: AdMobConfig): Result<Unit> {
        return try {
            // Merged in the same way as updateAppConfig.
            configCollection.document("admob_config").set(config, SetOptions.merge()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same listener pattern, applied to update_config with UpdateConfig defaults.
     */
    override fun getUpdateConfig(): Flow<UpdateConfig> = callbackFlow {
        val subscription = configCollection.document("update_config")
            .addSnapshotListener { snapshot, _ ->
                val config = snapshot?.toObject(UpdateConfig::class.java) ?: UpdateConfig()
                trySend(config)
            }
        awaitClose { subscription.remove() }
    }

    override suspend fun updateUpdateConfig(config: UpdateConfig): Result<Unit> {
        return try {
            configCollection.document("update_config").set(config, SetOptions.merge()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns all ledger entries for one user, newest first.
     */
    override suspend fun getTransactions(uid: String): Result<List<Transaction>> {
        return try {
            // Fall back to an unordered query when the ordered one fails (e.g. missing index)
            val snapshot = try {
                transactionsCollection
                    .whereEqualTo("userId", uid)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .get().await()
            } catch (e: Exception) {
                Log.w("USER_REPO", "Transaction index missing, using manual sort: ${e.message}")
                // The unordered query needs only the single equality filter, so it can succeed
                // where the ordered one failed.
                transactionsCollection.whereEqualTo("userId", uid).get().await()
            }
            
            // Sorting again in memory gives the same newest-first order from either query; on the
            // ordered path it changes nothing.
            Result.success(snapshot.toObjects(Transaction::class.java)
                .sortedByDescending { it.timestamp })
        } catch (e: Exception) {
            Log.e("USER_REPO", "Failed to fetch transactions: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Prefix search on email. The range runs from query up to query followed by a very high
     * character, so it matches stored emails that begin with query, case-sensitively, capped at 50
     * results.
     */
    override suspend fun searchUsers(query: String): Result<List<User>> {
        return try {
            val snapshot = usersCollection
                .whereGreaterThanOrEqualTo("email", query)
                .whereLessThanOrEqualTo("email", query + "\uf8ff")
                .limit(50)
                .get()
                .await()
            Result.success(snapshot.toObjects(User::class.java))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateUserStatus(uid: String, status: String): Result<Unit> {
        return try {
            // Writes only accountStatus, such as the "active" or "under_review" values set at
            // signup. Firestore's update fails if the user document does not exist.
            usersCollection.document(uid).update("accountStatus", status).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    /**
     * Manual credit or debit. Any currency other than "ZRQ" goes to loyaltyPoints. The ledger
     * stores the magnitude plus a direction flag, so amount -5.0 in "ZRQ" lowers walletBalance by
     * 5 and records amount 5.0 with isCredit false and the given adminId.
     */
    override suspend fun adjustBalance(uid: String, amount: Double, currency: String, reason: String, adminId: String): Result<Unit> {
        return try {
            firestore.runTransaction { transaction ->
                val userRef = usersCollection.document(uid)
                val field = if (currency == "ZRQ") "walletBalance" else "loyaltyPoints"
                
                // update fails the transaction if the user document does not exist, so no ledger
                // entry is written for a missing user.
                transaction.update(userRef, field, FieldValue.increment(amount))
                
                // Record as a special transaction
                val adminTx = Transaction(
                    id = transactionsCollection.document().id,
                    userId = uid,
                    title = "Admin Adjustment",
                    type = "admin_adjustment",
                    amount = kotlin.math.abs(amount),
                    currency = currency,
                    isCredit = amount >= 0,
                    timestamp = System.currentTimeMillis(),
                    reference = reason,
                    status = "Completed",
                    adminId = adminId
                )
                transaction.set(transactionsCollection.document(adminTx.id), adminTx)
            }.await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns (direct, indirect) referral counts. Direct users have referredBy equal to this
     * user's code; indirect users were referred by any of those. A user without a stored
     * referralCode gets (0, 0) with no further queries.
     */
    override suspend fun getReferralCount(uid: String): Result<Pair<Int, Int>> {
        return try {
            val userSnap = usersCollection.document(uid).get().await()
            val referralCode = userSnap.getString("referralCode") ?: return Result.success(Pair(0, 0))
            
            // Direct count (Tier 1)
            val directReferrals = usersCollection.whereEqualTo("referredBy", referralCode).get().await()
            // Every matching document is downloaded just to count it.
            val directCount = directReferrals.size()
            
            // Indirect count (Tier 2)
            // Limitation: Firestore 'in' query supports up to 10 values.
            var indirectCount = 0
            if (directCount > 0) {
                // Direct referrals without a referralCode are skipped, since no one can have been
                // referred by them.
                val directCodes = directReferrals.documents.mapNotNull { it.getString("referralCode") }
                if (directCodes.isNotEmpty()) {
                    // Each chunk holds at most 10 codes. For example, 23 direct referrals give
                    // chunks of 10, 10 and 3, which means three queries whose sizes are summed.
                    val chunks = directCodes.chunked(10)
                    for (chunk in chunks) {
                        // Each user has a single referredBy value, so different chunks never
                        // return the same user and the sum does not double count.
                        val secondDegree = usersCollection.whereIn("referredBy", chunk).get().await()
                        indirectCount += secondDegree.size()
                    }
                }
            }
            
            Result.success(Pair(directCount, indirectCount))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Walks the same two tiers as getReferralCount but returns the User objects themselves, direct
     * list first and indirect list second.
     */
    override suspend fun getReferralLists(uid: String): Result<Pair<List<User>, List<User>>> {
        return try {
            val userSnap = usersCollection.document(uid).get().await()
            val referralCode = userSnap.getString("referralCode") ?: return Result.success(Pair(emptyList(), emptyList()))
            
            val directReferrals = usersCollection.whereEqualTo("referredBy", referralCode).get().await()
            val directList = directReferrals.toObjects(User::class.java)
            
            val indirectList = mutableListOf<User>()
            if (directList.isNotEmpty()) {
                // Reads referralCode from the mapped model here, where getReferralCount reads the
                // raw field; both drop users without one.
                val directCodes = directList.mapNotNull { it.referralCode }
                if (directCodes.isNotEmpty()) {
                    val chunks = directCodes.chunked(10)
                    for (chunk in chunks) {
                        val secondDegree = usersCollection.whereIn("referredBy", chunk).get().await()
                        indirectList.addAll(secondDegree.toObjects(User::class.java))
                    }
                }
            }
            
            Result.success(Pair(directList, indirectList))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lists the ledger across all users, optionally limited to one type such as "withdrawal",
     * newest first.
     */
    override suspend fun getAllTransactions(type: String?): Result<List<Transaction>> {
        return try {
            val baseQuery = if (type != null) {
                transactionsCollection.whereEqualTo("type", type)
            } else {
                transactionsCollection
            }
            
            val snapshot = try {
                baseQuery.orderBy("timestamp", Query.Direction.DESCENDING).get().await()
            } catch (e: Exception) {
                // Falls back to the unordered query as in getTransactions; the in-memory sort
                // below restores newest-first order.
                baseQuery.get().await()
            }
            
            Result.success(snapshot.toObjects(Transaction::class.java).sortedByDescending { it.timestamp })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sets a ledger entry's status and, optionally, its reference; rejecting a pending withdrawal
     * also returns the amount to the user. For example, a Pending 50 ZRQ withdrawal set to
     * "Rejected" adds 50 back to walletBalance. Rejecting it again finds currentStatus "Rejected"
     * and refunds nothing.
     */
    override suspend fun updateTransactionStatus(transactionId: String, status: String, reference: String?): Result<Unit> {
        return try {
            firestore.runTransaction { transaction ->
                val txRef = transactionsCollection.document(transactionId)
                val snapshot = transaction.get(txRef)
                if (!snapshot.exists()) throw Exception("Transaction not found")
                
                // Missing fields default to empty strings, zero and "ZRQ". An entry lacking its
                // type or status therefore never matches the refund condition.
                val currentStatus = snapshot.getString("status") ?: ""
                val type = snapshot.getString("type") ?: ""
                val userId = snapshot.getString("userId") ?: ""
                val amount = snapshot.getDouble("amount") ?: 0.0
                val currency = snapshot.getString("currency") ?: "ZRQ"

                // If it's a withdrawal and being REJECTED from PENDING state, we MUST refund the user
                if (type == "withdrawal" && currentStatus == "Pending" && status == "Rejected") {
                    val userRef = usersCollection.document(userId)
                    // Uses the same field choice as adjustBalance. Withdrawals are created with
                    // currency "ZRQ", so the refund lands in walletBalance.
                    val balanceField = if (currency == "ZRQ") "walletBalance" else "loyaltyPoints"
                    transaction.update(userRef, balanceField, FieldValue.increment(amount))
                }

                val updates = mutableMapOf<String, Any>("status" to status)
                // A null reference leaves the stored reference unchanged; for withdrawals, that
                // field holds the payout details.
                if (reference != null) updates["reference"] = reference
                // Both writes come after the single read, as transactions require.
                transaction.update(txRef, updates)
            }.await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Removes amount from walletBalance immediately and records a Pending withdrawal, to be
     * approved or rejected later through updateTransactionStatus. The balance is read inside the
     * transaction, so a concurrent balance change makes it retry with the new value.
     */
    override suspend fun requestWithdrawal(uid: String, amount: Double, method: String, details: String): Result<Unit> {
        return try {
            firestore.runTransaction { transaction ->
                val userRef = usersCollection.document(uid)
                val userSnapshot = transaction.get(userRef)
                if (!userSnapshot.exists()) throw Exception("User not found")
                
                val configSnapshot = transaction.get(configCollection.document("app_config"))
                val config = configSnapshot.toObject(AppConfig::class.java) ?: AppConfig()
                
                val currentBalance = userSnapshot.getDouble("walletBalance") ?: 0.0
                
                // With minWithdrawalZrq 100 and a balance of 150, a request for 80 fails the
                // minimum, 200 fails the balance check, and 120 succeeds and leaves 30.
                if (amount < config.minWithdrawalZrq) throw Exception("Minimum withdrawal is ${config.minWithdrawalZrq} ZRQ")
                if (currentBalance < amount) throw Exception("Insufficient ZRQ balance")
                
                // Deduct balance
                transaction.update(userRef, "walletBalance", FieldValue.increment(-amount))
                
                // Create PENDING transaction
                val withdrawTx = Transaction(
                    id = transactionsCollection.document().id,
                    userId = uid,
                    title = "Withdrawal ($method)",
                    type = "withdrawal",
                    amount = amount,
                    currency = "ZRQ",
                    isCredit = false,
                    timestamp = System.currentTimeMillis(),
                    reference = details,
                    status = "Pending"
                )
                // The entry stores a positive amount with isCredit false. The payout method goes
                // into the title and the details into reference.
                transaction.set(transactionsCollection.document(withdrawTx.id), withdrawTx)
            }.await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Credits an ad reward to walletBalance but refuses a second reward within 10 seconds of the
     * last one. For example, after a reward at 0 ms, a call at 7000 ms throws "Reward already
     * processed" and a call at 12000 ms succeeds. A missing lastAdRewardTimestamp counts as 0, so
     * a first reward passes the throttle.
     */
    override suspend fun rewardUser(uid: String, amount: Double, reason: String): Result<Unit> {
        return try {
            firestore.runTransaction { transaction ->
                val userRef = usersCollection.document(uid)
                val now = System.currentTimeMillis()
                
                // 1. Atomic Throttle Check inside transaction
                val snapshot = transaction.get(userRef)
                val lastWatch = snapshot.getLong("lastAdRewardTimestamp") ?: 0L
                
                if (now - lastWatch < 10000) { // 10s atomic cooldown
                    throw Exception("Reward already processed")
                }

                // 2. Update balance and timestamp
                transaction.update(userRef, "walletBalance", FieldValue.increment(amount))
                transaction.update(userRef, "lastAdRewardTimestamp", now)
                // Both timestamps get the same time, but this method only reads
                // lastAdRewardTimestamp.
                transaction.update(userRef, "lastWatchEarnTimestamp", now)
                
                // 3. Log transaction
                val tx = com.quavara.zereqa.domain.model.Transaction(
                    id = transactionsCollection.document().id,
                    userId = uid,
                    title = reason,
                    type = "ad_reward",
                    amount = amount,
                    currency = "ZRQ",
                    isCredit = true,
                    timestamp = now,
                    reference = "AdMob Rewarded",
                    status = "Completed"
                )
                transaction.set(transactionsCollection.document(tx.id), tx)
            }.await()
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("USER_REPO", "rewardUser failed: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun updateUserProfile(uid: String, name: String?, photoUrl: String?): Result<Unit> {
        return try {
            // A null field is left as stored.
            val updates = mapOf(
                "name" to name,
                "profilePhotoUrl" to photoUrl
            ).filterValues { it != null }
            // Only the non-null entries reach update, which fails if the user document does not
            // exist.
            usersCollection.document(uid).update(updates).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("USER_REPO", "updateUserProfile failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Reads the chosen image fully into memory and posts it as multipart form data, with the uid
     * as a separate text part. It returns the URL the server reports and does not store that URL
     * in Firestore itself.
     */
    override suspend fun uploadProfilePicture(uid: String, uri: android.net.Uri): Result<String> {
        return try {
            val resolver = context.contentResolver
            // openInputStream can return null, which becomes a failure here.
            val inputStream = resolver.openInputStream(uri) ?: throw Exception("Could not open image stream")
            val bytes = inputStream.use { it.readBytes() }

            val requestFile = bytes.toRequestBody("image/*".toMediaTypeOrNull(), 0, bytes.size)
            // The form field is "image", and the file name is always a .jpg name built from the
            // uid, whatever the chosen file's real format.
            val body = MultipartBody.Part.createFormData("image", "profile_${uid}.jpg", requestFile)
            val uidPart = uid.toRequestBody("text/plain".toMediaTypeOrNull())

            Log.d("USER_REPO", "Uploading DP to upload-server.example for UID: $uid")
            val response = zereqaApi.uploadProfilePicture(uidPart, body)
            // Success requires both status "success" and a non-blank url. Anything else is a
            // failure carrying the server's error text or a generic message.
            if (response.status == "success" && !response.url.isNullOrBlank()) {
                Log.d("USER_REPO", "Upload success. New URL: ${response.url}")
                Result.success(response.url)
            } else {
                val errorMsg = response.error ?: "Unknown server error"
                Log.e("USER_REPO", "Upload failed: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Stream, network and HTTP errors thrown along the way end up here as failures too.
            Log.e("USER_REPO", "uploadProfilePicture failed: ${e.message}", e)
            Result.failure(e)
        }
    }
}
