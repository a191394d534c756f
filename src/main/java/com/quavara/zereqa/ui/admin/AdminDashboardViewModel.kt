/*
 * Backs an admin screen by keeping each piece of data in a private MutableStateFlow and exposing
 * it as a read-only StateFlow. On creation it starts three config subscriptions from the user
 * repository and loads withdrawal transactions. Admin actions each launch a coroutine in
 * viewModelScope: config writes, user search, user status and balance changes, withdrawal updates
 * and bulk shorts import. Loads report progress through the shared isLoading flag, while writes
 * and imports report a result through uiState. That result stays in place until clearState sets it
 * back to Idle.
 */
package com.quavara.zereqa.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.domain.model.AppConfig
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.UpdateConfig
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.UserRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdminDashboardViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val youtubeRepository: YouTubeRepository
) : ViewModel() {

    private val _appConfig = MutableStateFlow(AppConfig())
    val appConfig: StateFlow<AppConfig> = _appConfig.asStateFlow()

    private val _adMobConfig = MutableStateFlow(AdMobConfig())
    val adMobConfig: StateFlow<AdMobConfig> = _adMobConfig.asStateFlow()

    private val _updateConfig = MutableStateFlow(UpdateConfig())
    val updateConfig: StateFlow<UpdateConfig> = _updateConfig.asStateFlow()

    private val _userList = MutableStateFlow<List<User>>(emptyList())
    val userList: StateFlow<List<User>> = _userList.asStateFlow()

    private val _userTransactions = MutableStateFlow<List<Transaction>>(emptyList())
    val userTransactions: StateFlow<List<Transaction>> = _userTransactions.asStateFlow()

    /**
     * Holds the two lists in the order getReferralLists returns them, and starts as two empty
     * lists.
     */
    private val _userReferrals = MutableStateFlow<Pair<List<User>, List<User>>>(Pair(emptyList(), emptyList()))
    val userReferrals: StateFlow<Pair<List<User>, List<User>>> = _userReferrals.asStateFlow()

    private val _withdrawals = MutableStateFlow<List<Transaction>>(emptyList())
    val withdrawals: StateFlow<List<Transaction>> = _withdrawals.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _uiState = MutableStateFlow<AdminUiState>(AdminUiState.Idle)
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    /**
     * The three config loaders keep collecting for as long as viewModelScope lives, and each one
     * replaces its flow's value on every emission.
     */
    init {
        loadConfig()
        loadAdMobConfig()
        loadUpdateConfig()
        fetchWithdrawals()
    }

    private fun loadConfig() {        viewModelScope.launch {
            userRepository.getAppConfig().collect { _appConfig.value = it }
        }
    }

    private fun loadAdMobConfig() {
        viewModelScope.launch {
            userRepository.getAdMobConfig().collect { _adMobConfig.value = it }
        }
    }

    private fun loadUpdateConfig() {
        viewModelScope.launch {
            userRepository.getUpdateConfig().collect { _updateConfig.value = it }
        }
    }

    /**
     * The loading flag reflects progress; a failed write shows its error in uiState.
     */
    fun updateConfig(config: AppConfig) {
        // isLoading is reset after the write whether it succeeds or fails. A success leaves
        // uiState untouched, unlike updateAdMobConfig and updateUpdateConfig, which post a Success
        // message.
        viewModelScope.launch {
            _isLoading.value = true
            userRepository.updateAppConfig(config)
                .onFailure { _uiState.value = AdminUiState.Error(it.message ?: "Update Failed") }
            _isLoading.value = false
        }
    }

    fun updateAdMobConfig(config: AdMobConfig) {
        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            userRepository.updateAdMobConfig(config)
                .onSuccess { _uiState.value = AdminUiState.Success("AdMob Configuration Updated") }
                .onFailure { _uiState.value = AdminUiState.Error(it.message ?: "Update Failed") }
        }
    }

    fun updateUpdateConfig(config: UpdateConfig) {
        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            userRepository.updateUpdateConfig(config)
                .onSuccess { _uiState.value = AdminUiState.Success("Update Configuration Saved") }
                .onFailure { _uiState.value = AdminUiState.Error(it.message ?: "Update Failed") }
        }
    }

    fun clearState() {
        _uiState.value = AdminUiState.Idle
    }

    fun searchUsers(query: String) {
        viewModelScope.launch {
            _isLoading.value = true
            // A failed search keeps the previous userList, so earlier results stay on screen.
            userRepository.searchUsers(query).onSuccess {
                _userList.value = it
            }
            _isLoading.value = false
        }
    }

    fun updateUserStatus(uid: String, status: String) {
        viewModelScope.launch {
            // The returned result is not examined, and neither userList nor uiState is refreshed
            // afterwards.
            userRepository.updateUserStatus(uid, status)
        }
    }

    fun adjustBalance(uid: String, amount: Double, currency: String, reason: String) {
        // The admin id is read on the calling thread before the coroutine starts, and "system" is
        // used when no current user id is available. A successful adjustment leaves uiState
        // unchanged.
        val adminId = authRepository.getCurrentUserId() ?: "system"
        viewModelScope.launch {
            userRepository.adjustBalance(uid, amount, currency, reason, adminId)
                .onFailure { _uiState.value = AdminUiState.Error(it.message ?: "Balance adjustment failed") }
        }
    }

    fun fetchUserTransactions(userId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            userRepository.getTransactions(userId).onSuccess {
                _userTransactions.value = it
            }
            _isLoading.value = false
        }
    }

    fun fetchUserReferrals(userId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            userRepository.getReferralLists(userId).onSuccess {
                _userReferrals.value = it
            }
            _isLoading.value = false
        }
    }

    fun fetchWithdrawals() {
        viewModelScope.launch {
            _isLoading.value = true
            userRepository.getAllTransactions("withdrawal").onSuccess {
                _withdrawals.value = it
            }
            _isLoading.value = false
        }
    }

    fun updateWithdrawalStatus(transactionId: String, status: String, reference: String? = null) {
        viewModelScope.launch {
            // After a successful status change, the withdrawal list is fetched again so it shows
            // the new status. A failure leaves both the list and uiState as they were.
            userRepository.updateTransactionStatus(transactionId, status, reference).onSuccess {
                fetchWithdrawals()
            }
        }
    }

    fun importBulkShorts(category: String) {
        viewModelScope.launch {
            _uiState.value = AdminUiState.Loading
            // The cooldown is checked against whatever appConfig the loadConfig stream last
            // delivered. Before the first emission, the default AppConfig value is used.
            val lastImport = _appConfig.value.lastBulkImportTimestamp
            val now = System.currentTimeMillis()
            // 86400000 ms is 24 hours. For example, an import 23 hours after the last one gives
            // 82,800,000, which is below the limit, so it is rejected with the cooldown error.
            if (now - lastImport < 86400000L) {
                _uiState.value = AdminUiState.Error("Bulk import is on 24h cooldown.")
                return@launch
            }
            youtubeRepository.importBulkShorts(category, 200)
                .onSuccess { count ->
                    if (count <= 0) {
                        _uiState.value = AdminUiState.Success("No new unique videos found.")
                    } else {
                        // The timestamp is taken after the import finishes rather than when it
                        // started. copy keeps every other field of the current config unchanged.
                        val updated = _appConfig.value.copy(lastBulkImportTimestamp = System.currentTimeMillis())
                        userRepository.updateAppConfig(updated)
                            .onSuccess { _uiState.value = AdminUiState.Success("Import completed: $count new videos added.") }
                            .onFailure { _uiState.value = AdminUiState.Error("Imported $count videos, but the cooldown was not saved: ${it.message}") }
                    }
                }
                .onFailure { _uiState.value = AdminUiState.Error(it.message ?: "Bulk Import Failed") }
        }
    }
}
