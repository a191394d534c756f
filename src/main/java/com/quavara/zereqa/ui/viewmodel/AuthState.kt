/*
 * Login states that a screen observes: idle, loading, success, or an error with a message.
 */
package com.quavara.zereqa.ui.viewmodel

sealed interface AuthState {

    object Idle : AuthState
    object Loading : AuthState
    object Success : AuthState
    data class Error(val message: String) : AuthState
}
