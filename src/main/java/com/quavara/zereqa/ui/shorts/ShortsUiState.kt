/*
 * Shorts feed screen state: loading, loaded feed items, or an error message.
 */
package com.quavara.zereqa.ui.shorts

sealed interface ShortsUiState {
    object Loading : ShortsUiState
    data class Success(val items: List<FeedItem>) : ShortsUiState
    data class Error(val message: String) : ShortsUiState
}
