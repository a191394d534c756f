/*
 * No account is signed in here, because the base class resets auth before each test; that is why
 * opening Wallet leads to the sign-in text.
 */
package com.quavara.zereqa

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

/** J1: the app opens on the shorts feed with its four tabs; a logged-out user sent from Wallet to Login. */
class AppStartTest : AppTest() {
    @Test fun opensOnFeedAndSendsLoggedOutWalletToLogin() {
        launch()
        listOf("Home", "Discover", "Wallet", "Profile").forEach { waitForText(it) }
        compose.onNodeWithText("Wallet").performClick()
        waitForText("Sign in with Google")
    }
}
