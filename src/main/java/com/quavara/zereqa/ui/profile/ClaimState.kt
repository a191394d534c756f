/*
 * Idle draws nothing, Loading draws a spinner, and Success and Error each carry one message to
 * show.
 */
package com.quavara.zereqa.ui.profile

/**
 * Single state shared by the daily claim, ad feedback, picture upload and withdrawal in
 * UserViewModel.
 */
sealed interface ClaimState {
    object Idle : ClaimState
    object Loading : ClaimState
    data class Success(val message: String) : ClaimState
    data class Error(val message: String) : ClaimState
}
