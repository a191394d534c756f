/*
 * Three fixed states an admin-access check can report, including a pending one.
 */
package com.quavara.zereqa.domain.repository

sealed interface AdminAuthStatus {
    object Authorized : AdminAuthStatus
    object Unauthorized : AdminAuthStatus
    object Loading : AdminAuthStatus
}
