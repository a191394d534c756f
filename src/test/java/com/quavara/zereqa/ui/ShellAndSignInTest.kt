/*
 * Checks how MainActivity handles incoming links and Google sign-in. Video links open their video,
 * whether given at launch or delivered later to the running activity through onNewIntent. Referral
 * links store their code in shared preferences, a later link overwriting an earlier one, and the
 * code is prefilled on the login screen. Sign-in is answered by passing a result back for the
 * intent the activity started, covering a new profile with its starting balance and referrer, a
 * failure code and a cancellation.
 */
package com.quavara.zereqa.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.firebase.auth.FirebaseAuth
import com.quavara.zereqa.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J2 video links, J3 referral links and J6 Google sign-in, from MainActivity. */
class ShellAndSignInTest : AppTest() {
    /**
     * A getter, so preferences are fetched afresh on each read.
     */
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("referral_prefs", Context.MODE_PRIVATE)

    /**
     * Each video carries a share count because the share button is found by that count.
     */
    private fun seedVideo(category: String, id: String, title: String, shares: Long = 0) {
        firestore.collection("video_categories").document("category_$category").collection("videos").document(id)
            .set(mapOf("id" to id, "title" to title, "channelTitle" to "Channel", "timestamp" to 1L, "appShareCount" to shares))
    }

    /** Hands the running activity a link, as Android does for this singleTop activity. */
    private fun deliver(link: String) = scenario!!.onActivity {
        // callActivityOnNewIntent hands the intent to the existing activity instance instead of
        // starting a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun openLogin() {
        compose.onNodeWithText("Wallet").performClick()
        waitForText("Sign in with Google")
    }

    /** Taps the Google button and answers the sign-in Intent it starts with [result]. */
    private fun signInWithGoogle(result: Intent, resultCode: Int = Activity.RESULT_OK) {
        compose.onNodeWithText("Sign in with Google").performClick()
        scenario!!.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, resultCode, result)
        }
    }

    @Test fun videoLinkOpensThatVideo() {
        seedVideo("romance drama", "dl1", "Deep Linked Drama")
        launch("https://shortsapp.example/video/dl1")
        waitForText("Deep Linked Drama")
    }

    @Test fun sharedLinkOpensTheVideoInTheRunningApp() {
        seedVideo("trending drama", "sh1", "Shared Drama", shares = 7)
        launch()
        waitForText("Shared Drama")
        compose.onNodeWithContentDescription("7").performClick()
        var link = ""
        scenario!!.onActivity { activity ->
            val chooser = shadowOf(activity).nextStartedActivity
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            link = send.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast("\n")
        }
        assertEquals("https://shortsapp.example/video/sh1", link)
        // Moving to the login screen first shows that the delivered link navigates away from
        // wherever the app is.
        openLogin()
        deliver(link)
        waitForText("Shared Drama")
    }

    @Test fun referralLinkIsStoredAtLaunchAndLaterAndPrefilledOnLogin() {
        launch("https://links.example/ref/FIRST1")
        assertEquals("FIRST1", prefs.getString("pending_referral", null))
        // A second link while the app is running replaces the stored code.
        deliver("https://links.example/ref/SECOND2")
        assertEquals("SECOND2", prefs.getString("pending_referral", null))
        openLogin()
        waitForText("SECOND2")
    }

    @Test fun googleSignInCreatesProfileWithBonusAndReturns() {
        // The referrer is found by its referralCode field, not by its document id.
        firestore.collection("users").document("referrer").set(mapOf("uid" to "referrer", "referralCode" to "REF777"))
        launch("https://links.example/ref/REF777")
        openLogin()
        signInWithGoogle(GoogleSignIn.accountResult("viewer@example.com", "Viewer"))
        waitForText("My Wallet")
        val profile = firestore.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        // The profile may be written after the wallet shows, so the document is polled for up to
        // 15 s.
        compose.waitUntil(15_000) { profile.get().result.exists() }
        // Defaults of AppConfig: 1 ZRQ plus 500 PKR at 0.25 PKR per ZRQ.
        assertEquals(2001.0, profile.get().result.getDouble("walletBalance")!!, 1e-6)
        assertEquals("REF777", profile.get().result.getString("referredBy"))
    }

    @Test fun failedOrCancelledGoogleSignInShowsItsError() {
        launch()
        openLogin()
        signInWithGoogle(GoogleSignIn.failureResult(CommonStatusCodes.NETWORK_ERROR))
        // substring = true, since only this part of the shown text is matched.
        waitForText("Google Sign In failed: Error ${CommonStatusCodes.NETWORK_ERROR}", substring = true)
        // An empty Intent with RESULT_CANCELED is the cancelled case, which has its own message.
        signInWithGoogle(Intent(), Activity.RESULT_CANCELED)
        waitForText("Google Sign In was cancelled.")
    }
}
