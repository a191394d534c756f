/*
 * Drives the admin screens end to end. Each test seeds Firestore documents, reaches the dashboard
 * through Profile or the hidden admin login, and acts only through the text shown on screen. Then
 * it polls Firestore until the write it expects appears. node scrolls a target into view before
 * click and type use it, so controls below the visible area still get the input.
 */
package com.quavara.zereqa.ui.admin

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.quavara.zereqa.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Issue 9: admin login and the admin dashboard (J7, J8, J23–J27), with admins/admin1 holding role "admin". */
class AdminTest : AppTest() {
    /**
     * E-mail of the admin account that openDashboard and the first login test seed as
     * admins/admin1.
     */
    private val admin = "admin@example.com"

    private fun seed(collection: String, id: String, data: Map<String, Any>) {
        firestore.collection(collection).document(id).set(data)
    }
    /**
     * Reads the Task's result at once, so the get must already have completed; inside until it is
     * read again on every check.
     */
    private fun doc(collection: String, id: String): DocumentSnapshot = firestore.collection(collection).document(id).get().result
    /**
     * Polls for up to 15 seconds with Compose's waitUntil alone, without the looper draining that
     * VideoAppTest's until does between checks.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(15_000, condition)
    /** The node showing [text], scrolled into view when it sits in a scrolling column. */
    private fun node(text: String) = compose.onNodeWithText(text).also { runCatching { it.performScrollTo() } }
    private fun click(text: String) = node(text).performClick()
    /**
     * Finds the field by its label text and adds text to what the field already holds.
     */
    private fun type(label: String, text: String) = node(label).performTextInput(text)

    /** Opens the admin login with the hidden trigger (10 taps on the Login title) and logs in. */
    private fun adminLogin(email: String, uid: String) {
        // Registers the e-mail with the password typed below and the uid whose admins document
        // holds the role.
        FirebaseAuth.registerAccount(email, "secret", uid)
        launch()
        // Tapping Wallet leads to the screen whose ZEREQA title holds the hidden admin trigger.
        waitForText("Wallet"); compose.onNodeWithText("Wallet").performClick()
        waitForText("ZEREQA"); repeat(10) { compose.onNodeWithText("ZEREQA").performClick() }
        waitForText("ADMIN LOGIN")
        type("Email", email); type("Password", "secret"); click("Login")
    }

    /** A signed-in admin opens the dashboard from Profile. */
    private fun openDashboard() {
        // The document id matches the uid given to signIn; an account whose role is not admin is
        // refused, which accountWithoutAdminRoleIsSentBackToAdminLogin checks.
        seed("admins", "admin1", mapOf("role" to "admin", "email" to admin))
        signIn(admin, "admin1")
        launch()
        waitForText("Profile"); compose.onNodeWithText("Profile").performClick()
        waitForText("Admin Dashboard"); click("Admin Dashboard")
        // Search Users shows only on the dashboard, so its appearance marks the dashboard as open.
        waitForText("Search Users")
    }

    // J7
    @Test fun adminLoginFromHiddenTriggerReachesDashboard() {
        seed("admins", "admin1", mapOf("role" to "admin", "email" to admin))
        adminLogin(admin, "admin1")
        waitForText("Search Users")
    }

    @Test fun accountWithoutAdminRoleIsSentBackToAdminLogin() {
        // The role is editor, not admin, so the login must be refused.
        seed("admins", "viewer1", mapOf("role" to "editor", "email" to "viewer@example.com"))
        adminLogin("viewer@example.com", "viewer1")
        // a fresh admin login form (the typed e-mail gone) after the admin route refused the account
        until {
            compose.onAllNodesWithText("viewer@example.com").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("ADMIN LOGIN").fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(0, compose.onAllNodesWithText("Search Users").fetchSemanticsNodes().size)
    }

    // J8
    @Test fun logoutFromDashboard() {
        openDashboard()
        click("Logout")
        waitForText("ADMIN LOGIN")
        // Logout must end the FirebaseAuth session as well as change the screen.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    // J23
    @Test fun searchUserSetStatusAdjustBalanceAndViewHistory() {
        seed("users", "u1", mapOf("uid" to "u1", "email" to "viewer@example.com", "referralCode" to "VIEW01", "walletBalance" to 10.0))
        seed("users", "u2", mapOf("uid" to "u2", "email" to "friend@example.com", "referralCode" to "FRND01", "referredBy" to "VIEW01"))
        seed("transactions", "t1", mapOf("id" to "t1", "userId" to "u1", "title" to "Welcome Bonus", "type" to "signup_bonus",
            "amount" to 5.0, "currency" to "ZRQ", "isCredit" to true, "timestamp" to 1L, "status" to "Completed"))
        openDashboard()
        type("Search by email", "viewer"); click("Search Users")
        waitForText("viewer@example.com"); click("viewer@example.com")
        // The line is the title, a plus for a credit, then amount and currency, with the status in
        // brackets: Welcome Bonus, +5.0, ZRQ, Completed.
        waitForText("Welcome Bonus: +5.0 ZRQ (Completed)")
        waitForText("Direct: friend@example.com")
        click("Set Under Review")
        // Polled because the write arrives later; under_review is the stored value behind the Set
        // Under Review button.
        until { doc("users", "u1").getString("accountStatus") == "under_review" }
        type("Amount (negative to deduct)", "2.5"); type("Reason", "goodwill"); click("Adjust ZRQ")
        // 10.0 seeded plus 2.5 gives 12.5; the exact double comparison works because all three
        // values are exact in binary.
        until { doc("users", "u1").getDouble("walletBalance") == 12.5 }
        // With the user document gone, the second Adjust ZRQ updates a missing document, and the
        // screen must show Firestore's NOT_FOUND error.
        firestore.collection("users").document("u1").delete()
        click("Adjust ZRQ")
        waitForText("NOT_FOUND", substring = true)
    }

    // J24
    @Test fun withdrawalsRejectRefundsApproveAndMarkPaid() {
        seed("users", "w1", mapOf("uid" to "w1", "email" to "payee@example.com", "walletBalance" to 0.0))
        // Timestamps of 2000 and 1000 set the list order between the two equal 50.0 withdrawals.
        listOf("wd1" to 2000L, "wd2" to 1000L).forEach { (id, time) ->
            seed("transactions", id, mapOf("id" to id, "userId" to "w1", "title" to "Withdrawal (Easypaisa)", "type" to "withdrawal",
                "amount" to 50.0, "currency" to "ZRQ", "isCredit" to false, "timestamp" to time, "reference" to "0300-1", "status" to "Pending"))
        }
        openDashboard()
        click("Withdrawals")
        waitForText("Reject"); click("Reject") // wd1, the newest, on top
        until { doc("transactions", "wd1").getString("status") == "Rejected" }
        // The balance started at 0.0, so 50.0 here can only be wd1's amount refunded by the
        // rejection.
        assertEquals(50.0, doc("users", "w1").getDouble("walletBalance")!!, 0.0)
        // Firestore stores Rejected, and the card shows it in capitals.
        waitForText("REJECTED")
        // wd2's card sits further down a lazy list, where an item not yet composed cannot be found
        // by text, so the list is scrolled to it first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Approve"))
        // onNodeWithText needs exactly one match, which holds because the rejected wd1 no longer
        // offers Approve.
        click("Approve")
        waitForText("Mark Paid"); click("Mark Paid")
        // Confirm Paid saves the typed reference over the seeded 0300-1, which the final check
        // reads back.
        type("Payment Reference", "PAY-123"); click("Confirm Paid")
        until { doc("transactions", "wd2").getString("status") == "Paid" }
        assertEquals("PAY-123", doc("transactions", "wd2").getString("reference"))
    }

    // J25
    @Test fun savedAppConfigIsReadBackByProfile() {
        openDashboard()
        click("Settings")
        // Replaces the field's current value, where type would add to it.
        node("Referral ZRQ Reward").performTextReplacement("7")
        click("Save App Config")
        // The reward is stored as a double in config/app_config.
        until { doc("config", "app_config").getDouble("referralZrqReward") == 7.0 }
        compose.onNodeWithContentDescription("Back").performClick()
        // Back leads to Profile, which must read the saved config again to show 7.
        waitForText("Earn 7 per referral")
    }

    // J26
    @Test fun importedPlaylistBecomesSeriesWithEpisodes() {
        openDashboard()
        click("Content")
        // The category korean is stored under category_korean drama, the document the episode
        // query below reads.
        type("Category", "korean"); type("Playlist ID", "PLzqMidnightHeir"); click("Import Playlist")
        waitForText("Playlist added successfully")
        // The series document takes the playlist ID as its id.
        assertEquals("The Midnight Heir", doc("series", "PLzqMidnightHeir").getString("title"))
        val episodes = firestore.collection("video_categories").document("category_korean drama").collection("videos")
            .whereEqualTo("seriesId", "PLzqMidnightHeir").get().result.documents.map { it.id }.sorted()
        // The ids are sorted so the check does not depend on the order the query returns.
        assertEquals(listOf("zqHeirEp001", "zqHeirEp002", "zqHeirEp003"), episodes)
        click("Users"); click("Content") // the series list is read again when the tab opens
        waitForText("The Midnight Heir")
    }

    // J27
    @Test fun reportsListedAndReportedCommentAndVideoDeleted() {
        seed("comments", "c1", mapOf("id" to "c1", "videoId" to "zqTrend0001", "text" to "spam spam", "timestamp" to 1L))
        // The video sits under category_trending drama, matching its category field trending
        // drama.
        firestore.collection("video_categories").document("category_trending drama").collection("videos").document("zqTrend0001")
            .set(mapOf("id" to "zqTrend0001", "title" to "The CEO Was the Waiter All Along", "category" to "trending drama"))
        // A report names its target by document id, with type telling whether that is a comment or
        // a video.
        seed("reports", "r1", mapOf("targetId" to "c1", "type" to "COMMENT", "reason" to "Spam", "timestamp" to 2L))
        seed("reports", "r2", mapOf("targetId" to "zqTrend0001", "type" to "VIDEO", "reason" to "Violence", "timestamp" to 1L))
        openDashboard()
        click("Reports")
        waitForText("COMMENT: Spam"); waitForText("VIDEO: Violence")
        // Each report type offers one delete button, so each click finds a single node.
        click("Delete Comment")
        until { !doc("comments", "c1").exists() }
        click("Delete Video")
        until {
            !firestore.collection("video_categories").document("category_trending drama").collection("videos")
                .document("zqTrend0001").get().result.exists()
        }
    }
}
