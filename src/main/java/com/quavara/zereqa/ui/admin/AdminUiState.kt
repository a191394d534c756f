/*
 * Four possible results: nothing yet, in progress, or done with a success or error message.
 */
package com.quavara.zereqa.ui.admin

/**
 * Result of the admin actions that report back; clearState sets it back to Idle.
 */
sealed interface AdminUiState {

    object Idle : AdminUiState
    object Loading : AdminUiState
    data class Success(val message: String) : AdminUiState
    data class Error(val message: String) : AdminUiState
}
