/*
 * Exposes one signed-in user's profile, remote configs, transactions, referral stats and
 * withdrawal total as read-only StateFlows, each backed by a private mutable flow. The init block
 * starts four long-lived collectors. The user collector swaps its profile stream each time the
 * login state changes. A null profile while a uid exists starts profile creation, and any loaded
 * profile triggers fresh loads of transactions and referral stats. User actions (daily claim, ad
 * rewards, picture upload, withdrawal) all report through the one claimState flow, so each new
 * action overwrites the last outcome until clearClaimState resets it to Idle.
 */
package com.quavara.zereqa.ui.profile

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.domain.model.AppConfig
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.UpdateConfig
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.UserRepository
import com.quavara.zereqa.util.DeviceUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * The injected application context is used only to read referral SharedPreferences and the device
 * id during profile creation.
 */
@HiltViewModel
class UserViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _userProfile = MutableStateFlow<User?>(null)
    val userProfile: StateFlow<User?> = _userProfile.asStateFlow()

    private val _appConfig = MutableStateFlow<AppConfig>(AppConfig())
    val appConfig: StateFlow<AppConfig> = _appConfig.asStateFlow()

    private val _adMobConfig = MutableStateFlow<AdMobConfig>(AdMobConfig())
    val adMobConfig: StateFlow<AdMobConfig> = _adMobConfig.asStateFlow()

    private val _updateConfig = MutableStateFlow<UpdateConfig>(UpdateConfig())
    val updateConfig: StateFlow<UpdateConfig> = _updateConfig.asStateFlow()

    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions: StateFlow<List<Transaction>> = _transactions.asStateFlow()

    /**
     * Holds the pair from getReferralCount unchanged; it is reset to (0, 0) whenever no user is
     * present.
     */
    private val _referralStats = MutableStateFlow<Pair<Int, Int>>(Pair(0, 0))
    val referralStats: StateFlow<Pair<Int, Int>> = _referralStats.asStateFlow()

    /**
     * Derived in loadTransactions as the absolute sum of withdrawal amounts; it is not updated
     * directly by requestWithdrawal.
     */
    private val _totalWithdraw = MutableStateFlow<Double>(0.0)
    val totalWithdraw: StateFlow<Double> = _totalWithdraw.asStateFlow()

    /**
     * Shared by claimDailyReward, both ad-reward calls, updateProfilePicture and
     * requestWithdrawal; whichever runs last decides what the UI sees.
     */
    private val _claimState = MutableStateFlow<ClaimState>(ClaimState.Idle)
    val claimState: StateFlow<ClaimState> = _claimState.asStateFlow()

    /**
     * Cleared on every login-state emission and on logout; otherwise it keeps the last failure
     * message from observation, creation or updateProfile.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Set through setReferralCode and read once at profile creation, where it takes priority over
     * the code saved in preferences.
     */
    private var currentReferralCode: String? = null
    /**
     * Stops a second createInitialProfile run while one is in flight; each outcome path of the
     * creation coroutine sets it back to false.
     */
    private var isCreatingProfile = false

    /**
     * Written only by rewardForAd, with the wall-clock time in milliseconds.
     */
    private val _localLastWatchEarnTimestamp = MutableStateFlow(0L)
    val localLastWatchEarnTimestamp: StateFlow<Long> = _localLastWatchEarnTimestamp.asStateFlow()

    /**
     * Each call launches its own coroutine in viewModelScope, so the four streams run
     * independently and the call order does not matter.
     */
    init {
        observeUser()
        observeConfig()
        observeAdMobConfig()
        observeUpdateConfig()
    }

    fun setReferralCode(code: String) {
        // A blank or whitespace-only code is stored as null, so creation then falls back to the
        // pending referral saved in preferences.
        currentReferralCode = code.ifBlank { null }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observeUser() {
        viewModelScope.launch {
            authRepository.isUserLoggedIn()
                .flatMapLatest { isLoggedIn ->
                    _error.value = null
                    if (isLoggedIn) {
                        val uid = authRepository.getCurrentUserId()
                        if (uid != null) {
                            // Caught here, so a failed profile stream ends only itself and later
                            // login changes are still observed.
                            userRepository.getUserProfile(uid).catch { e ->
                                Log.e("USER_VM", "Error observing user: ${e.message}")
                                // A null message becomes empty text, so the permission check fails
                                // and the empty text is stored as the error.
                                val message = e.message ?: ""
                                if (message.contains("PERMISSION_DENIED", ignoreCase = true)) {
                                     // On a permission error show a neutral message
                                     Log.e("USER_VM", "Security denial on user profile fetch")
                                     _error.value = "Authenticating... Please wait."
                                } else {
                                    _error.value = message
                                }
                            }
                        } else {
                            flowOf<User?>(null)
                        }
                    } else {
                        flowOf<User?>(null)
                    }
                }
                .collect { user ->
                Log.d("USER_VM", "Profile Collected: ${user?.email ?: "null"}")
                // A null profile with a live uid means no profile exists yet, so creation starts
                // instead of publishing null; the current _userProfile value is left as it is.
                if (user == null && authRepository.getCurrentUserId() != null) {
                    Log.d("USER_VM", "Profile null but authenticated, creating...")
                    createInitialProfile()
                } else {
                    _userProfile.value = user
                    if (user != null) {
                        // Every non-null emission reloads both, so any profile change refetches
                        // the transactions and referral stats.
                        loadTransactions(user.uid)
                        loadReferralStats(user.uid)
                    } else {
                        // Reached when logged out or when no uid exists, so all user-derived state
                        // goes back to its initial values.
                        _transactions.value = emptyList()
                        _referralStats.value = Pair(0, 0)
                        _totalWithdraw.value = 0.0
                    }
                }
            }
        }
    }
    
    private fun createInitialProfile() {
        val uid = authRepository.getCurrentUserId() ?: return
        // The uid check comes before the guard, so a call without a uid returns without touching
        // the flag.
        if (isCreatingProfile) return
        
        isCreatingProfile = true
        Log.d("USER_VM", "Starting Initial Profile Creation for $uid")
        
        val prefs = context.getSharedPreferences("referral_prefs", Context.MODE_PRIVATE)
        // The in-memory code wins, then the "pending_referral" preference; when neither is set,
        // creation goes ahead with a null code.
        val winningCode = currentReferralCode ?: prefs.getString("pending_referral", null)
        
        val firebaseUser = authRepository.getFirebaseUser()
        // Missing auth fields fall back to "User" for the name and empty text for the email and
        // photo URL.
        val name = firebaseUser?.displayName ?: "User"
        val email = firebaseUser?.email ?: ""
        val photoUrl = firebaseUser?.photoUrl?.toString() ?: ""
        val deviceId = DeviceUtils.getDeviceId(context)

        val newUser = User(
            uid = uid,
            name = name,
            email = email,
            profilePhotoUrl = photoUrl,
            deviceId = deviceId
        )
        
        viewModelScope.launch {
            try {
                // Add a timeout to the entire creation process
                val result = withTimeoutOrNull(15000) {
                    userRepository.createUserProfile(newUser, winningCode)
                }
                
                if (result == null) {
                    _error.value = "Request timed out. Please check your internet."
                    isCreatingProfile = false
                    return@launch
                }
                
                if (result.isSuccess) {
                    Log.d("USER_VM", "Profile Creation Success")
                    isCreatingProfile = false
                    // The saved referral is removed only on success, so a failed or timed-out
                    // creation keeps it for the next attempt.
                    prefs.edit().remove("pending_referral").apply()
                }
                result.onFailure { 
                    Log.e("USER_VM", "Profile Creation Failed: ${it.message}")
                    _error.value = it.message ?: "Failed to create profile"
                    isCreatingProfile = false
                }
            } catch (e: Exception) {
                Log.e("USER_VM", "Unexpected Error in Profile Creation: ${e.message}")
                _error.value = e.message ?: "Unknown error"
                isCreatingProfile = false
            }
        }
    }

    /**
     * Each config collector simply replaces its flow's value on every emission; they have no
     * catch, unlike the user stream.
     */
    private fun observeConfig() {
        viewModelScope.launch {
            userRepository.getAppConfig().collect { config ->
                _appConfig.value = config
            }
        }
    }

    private fun observeAdMobConfig() {
        viewModelScope.launch {
            userRepository.getAdMobConfig().collect { config ->
                _adMobConfig.value = config
            }
        }
    }
    
    private fun observeUpdateConfig() {
        viewModelScope.launch {
            userRepository.getUpdateConfig().collect { config ->
                _updateConfig.value = config
            }
        }
    }

    private fun loadTransactions(uid: String) {
        viewModelScope.launch {
            // On failure nothing is set, so the previous list and total stay in place.
            userRepository.getTransactions(uid).onSuccess {
                _transactions.value = it
                // Calculate total withdraw from withdrawal transactions that were not refunded
                val withdrawSum = it.filter { txn -> txn.type == "withdrawal" && txn.status != "Rejected" }
                    .sumOf { txn -> txn.amount }
                _totalWithdraw.value = abs(withdrawSum)
            }
        }
    }

    private fun loadReferralStats(uid: String) {
        viewModelScope.launch {
            // As with transactions, a failure keeps the previous pair.
            userRepository.getReferralCount(uid).onSuccess {
                _referralStats.value = it
            }
        }
    }

    fun claimDailyReward() {
        val uid = authRepository.getCurrentUserId() ?: return
        Log.d("USER_VM", "claimDailyReward called for $uid")
        viewModelScope.launch {
            try {
                // Loading is set inside the coroutine, and every path that follows replaces it
                // with Success or Error.
                _claimState.value = ClaimState.Loading
                val result = userRepository.claimDailyLoyalty(uid)
                
                result.onSuccess { earnedAmount ->
                    Log.d("USER_VM", "claimDailyReward success: $earnedAmount")
                    // A whole amount prints with no decimals and any other with two, so 5.0 gives
                    // "5" and 2.5 gives "2.50", using the device locale's decimal separator.
                    val formattedAmount = if (earnedAmount % 1.0 == 0.0) {
                        earnedAmount.toLong().toString()
                    } else {
                        String.format(Locale.getDefault(), "%.2f", earnedAmount)
                    }
                    _claimState.value = ClaimState.Success("Claimed $formattedAmount Points!")
                }
                
                result.onFailure {
                    Log.e("USER_VM", "claimDailyReward failure: ${it.message}")
                    _claimState.value = ClaimState.Error(it.message ?: "Claim failed")
                }
            } catch (e: Exception) {
                Log.e("USER_VM", "claimDailyReward exception: ${e.message}")
                _claimState.value = ClaimState.Error(e.message ?: "Unexpected error")
            }
        }
    }

    fun rewardForAd(amount: Double) {
        // The amount is not credited here; only the local timestamp is tracked for UI feedback.
        _localLastWatchEarnTimestamp.value = System.currentTimeMillis()
        // This reuses the shared claim status, so it replaces any pending claim, upload or
        // withdrawal result.
        _claimState.value = ClaimState.Success("Ad reward processing... Your balance will update shortly.")
    }

    fun rewardForVideoAd(amount: Double) {
        // Only shows feedback; the amount is not credited here
        _claimState.value = ClaimState.Success("Reward earned! Your balance will update shortly.")
    }

    /**
     * The only method here that returns the shared status to Idle.
     */
    fun clearClaimState() {
        _claimState.value = ClaimState.Idle
    }

    fun updateProfile(name: String, photoUrl: String?) {
        val uid = authRepository.getCurrentUserId() ?: return
        // Sets no loading or success state; only a failure surfaces, through _error rather than
        // claimState.
        viewModelScope.launch {
            val result = userRepository.updateUserProfile(uid, name, photoUrl)
            result.onFailure {
                _error.value = it.message ?: "Failed to update profile"
            }
        }
    }

    /**
     * Two steps in order: upload the image, then write its download URL to the profile; a failed
     * upload skips the write.
     */
    fun updateProfilePicture(uri: Uri) {
        val uid = authRepository.getCurrentUserId() ?: return
        Log.d("USER_VM", "Updating profile picture for $uid with URI: $uri")
        viewModelScope.launch {
            try {
                _claimState.value = ClaimState.Loading
                val uploadResult = userRepository.uploadProfilePicture(uid, uri)
                
                uploadResult.onSuccess { downloadUrl ->
                    Log.d("USER_VM", "Upload success: $downloadUrl")
                    // Null while the profile has not loaded yet, which leaves the stored name as it is.
                    val currentName = _userProfile.value?.name
                    val updateResult = userRepository.updateUserProfile(uid, currentName, downloadUrl)
                    
                    updateResult.onSuccess {
                        Log.d("USER_VM", "Firestore update success")
                        _claimState.value = ClaimState.Success("Profile picture updated!")
                    }.onFailure {
                        Log.e("USER_VM", "Firestore update failed: ${it.message}")
                        _claimState.value = ClaimState.Error(it.message ?: "Failed to update profile data")
                    }
                }.onFailure {
                    Log.e("USER_VM", "Upload failed: ${it.message}")
                    _claimState.value = ClaimState.Error(it.message ?: "Failed to upload image")
                }
            } catch (e: Exception) {
                Log.e("USER_VM", "Unexpected error in updateProfilePicture: ${e.message}")
                _claimState.value = ClaimState.Error(e.message ?: "Unexpected error")
            }
        }
    }

    fun requestWithdrawal(amount: Double, method: String, details: String) {
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            // The outcome goes to claimState; totalWithdraw changes only when loadTransactions
            // runs again.
            _claimState.value = ClaimState.Loading
            val result = userRepository.requestWithdrawal(uid, amount, method, details)
            result.onSuccess {
                _claimState.value = ClaimState.Success("Withdrawal request submitted!")
            }.onFailure {
                _claimState.value = ClaimState.Error(it.message ?: "Withdrawal request failed")
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Clears local state first; the login collector then replaces the profile stream once
            // the repository reports the logout.
            _error.value = null
            _userProfile.value = null
            authRepository.logout()
        }
    }
}
