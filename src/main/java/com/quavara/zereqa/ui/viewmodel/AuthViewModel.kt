/*
 * Runs admin login, Google sign-in, first-admin setup and logout through the injected repository,
 * and reports their progress as one AuthState stream. Each action's coroutine sets Loading first,
 * then Success or Error from the repository's result. Logout and resetState return the state to
 * Idle. Every action writes the same loginState, so the last write wins. The auth-status and
 * logged-in flows are passed straight through from the repository.
 */
package com.quavara.zereqa.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.domain.repository.AdminAuthStatus
import com.quavara.zereqa.domain.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Fetched once at construction, so every collector shares this flow object instead of asking
     * the repository again.
     */
    val adminAuthStatus: Flow<AdminAuthStatus> = authRepository.getAdminAuthStatus()

    /**
     * Cached so that every isUserLoggedIn call returns the same flow instance.
     */
    private val isUserLoggedInFlow: Flow<Boolean> = authRepository.isUserLoggedIn()
    fun isUserLoggedIn(): Flow<Boolean> = isUserLoggedInFlow


    /**
     * Only this class writes the mutable holder; screens read the read-only view below.
     */
    private val _loginState = MutableStateFlow<AuthState>(AuthState.Idle)
    val loginState: StateFlow<AuthState> = _loginState.asStateFlow()

    fun login(email: String, password: String) {

        viewModelScope.launch {

            // Set before the suspend call so the UI can show progress while the repository works.
            _loginState.value = AuthState.Loading

            authRepository

                .loginAdmin(email, password)

                .onSuccess {

                    _loginState.value = AuthState.Success

                }

                .onFailure { exception ->

                    _loginState.value =

                        AuthState.Error(exception.message ?: "Authentication failed")

                }
        }
    }

    fun loginWithGoogle(idToken: String) {

        // Logs only the token's length, never its value.
        android.util.Log.d("AUTH_VM", "loginWithGoogle called with token length: ${idToken.length}")

        viewModelScope.launch {

            _loginState.value = AuthState.Loading

            // The onFailure branch handles a failed result, and this catch turns exceptions thrown
            // by the call itself into an Error state.
            try {

                authRepository

                    .loginWithGoogle(idToken)

                    .onSuccess {

                        android.util.Log.d("AUTH_VM", "Firebase loginWithGoogle SUCCESS")

                        _loginState.value = AuthState.Success

                    }

                    .onFailure { exception ->

                        android.util.Log.e("AUTH_VM", "Firebase loginWithGoogle FAILURE: ${exception.message}")

                        _loginState.value = AuthState.Error(exception.message ?: "Google Login failed")

                    }

            } catch (e: Exception) {

                android.util.Log.e("AUTH_VM", "Firebase loginWithGoogle EXCEPTION", e)

                _loginState.value = AuthState.Error(e.message ?: "Google Login failed")

            }
        }
    }

    fun logout() {

        viewModelScope.launch {

            authRepository.logout()

            // Runs after logout returns, so a Success state stays visible until the repository
            // call finishes.
            _loginState.value = AuthState.Idle

        }
    }

    /**
     * Puts an error in place without any repository call.
     */
    fun setError(message: String) {

        _loginState.value = AuthState.Error(message)

    }

    fun resetState() {

        _loginState.value = AuthState.Idle

    }

    /**
     * Follows the same Loading-then-result steps as login, and passes the secret to the repository
     * unchanged.
     */
    fun setupAdmin(email: String, pass: String, secret: String) {

        viewModelScope.launch {

            _loginState.value = AuthState.Loading

            authRepository.setupInitialAdmin(email, pass, secret)

                .onSuccess {

                    _loginState.value = AuthState.Success

                }

                .onFailure { e ->

                    _loginState.value = AuthState.Error(e.message ?: "Setup failed")

                }
        }
    }
}
