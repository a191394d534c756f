/*
 * Every test starts through openAs, which signs a user in, writes their profile, a referred friend
 * and any given transactions, then launches the app on a tab. click and type scroll first, because
 * a lazy list composes only rows near the screen. The tests check both the UI and the documents
 * the app writes back.
 */
package com.quavara.zereqa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.quavara.zereqa.domain.model.Transaction
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.util.AdsManager
import java.io.ByteArrayInputStream
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J18–J21 on the wallet and J22 on the profile, for a signed-in user whose profile is in Firestore. */
class WalletProfileTest : AppTest() {
    /**
     * Set by openAs, so tests can read back their own user's documents.
     */
    private lateinit var uid: String

    private fun openAs(tab: String, vararg transactions: Transaction) {
        uid = signIn("tess@example.com")
        val users = firestore.collection("users")
        // A balance of 20000 covers the 15000 withdrawal and leaves 5000 to check afterwards.
        users.document(uid).set(User(uid = uid, name = "Tess", email = "tess@example.com", referralCode = "TESS01", walletBalance = 20_000.0))
        // The friend's referredBy matches the user's referral code, which the profile test expects
        // to count as one direct referral.
        users.document("friend").set(User(uid = "friend", name = "Friend", referralCode = "FRND01", referredBy = "TESS01"))
        // Each transaction is rewritten with this user's uid, so the history belongs to the
        // signed-in user whatever the caller passed.
        transactions.forEach { firestore.collection("transactions").document(it.id).set(it.copy(userId = uid)) }
        launch()
        compose.onNodeWithText(tab).performClick()
    }

    /** Scrolls the wallet list to [text] and clicks it. */
    private fun click(text: String) {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun type(label: String, value: String) {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label))
        // A field is found by its label text, and its content is replaced rather than appended to.
        compose.onNodeWithText(label).performTextReplacement(value)
    }

    @Test fun walletShowsBalancesHistoryAndWithdrawnTotal() {
        openAs(
            "Wallet",
            Transaction(id = "t1", title = "Signup Bonus", type = "signup_bonus", amount = 2_001.0, timestamp = 3),
            Transaction(id = "t2", title = "Withdrawal (Bank)", type = "withdrawal", amount = 500.0, isCredit = false, status = "Paid", timestamp = 2),
            Transaction(id = "t3", title = "Withdrawal (Bank)", type = "withdrawal", amount = 300.0, isCredit = false, status = "Rejected", timestamp = 1)
        )
        // formatAmount drops the decimals of a whole balance, so 20000.0 shows as 20000.
        waitForText("20000 ZRQ")
        // The rejected withdrawal was refunded, so only the paid one counts.
        waitForText("Total Withdrawn: 500 ZRQ")
        // Scrolling succeeds only if a credit row with a plus sign and 2001 exists.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("+2001 ZRQ"))
    }

    @Test fun dailyClaimCreditsOnceThenSaysWhenClaimable() {
        openAs("Wallet")
        waitForText("20000 ZRQ")
        click("Claim")
        waitForText("Claimed 5 Points!")
        waitForText("Loyalty Points: 5")
        // A second claim on the same day answers with the time left instead of crediting again.
        click("Claim")
        waitForText("Claimable in", substring = true)
    }

    @Test fun withdrawalRefusedUnderMinimumThenPendingWithLowerBalance() {
        openAs("Wallet")
        waitForText("20000 ZRQ")
        // 100 is below the minimum while method and details are still empty, and the answer must
        // still be the minimum message.
        type("Amount (ZRQ)", "100")
        click("Withdraw")
        waitForText("Minimum withdrawal is", substring = true)

        type("Amount (ZRQ)", "15000")
        type("Method (JazzCash, EasyPaisa, Bank)", "JazzCash")
        type("Account details", "03001234567")
        click("Withdraw")
        waitForText("Withdrawal request submitted!")
        // 20000 minus the 15000 requested leaves 5000, so the balance is lowered when the request
        // is made, before any payout.
        assertEquals(5_000.0, firestore.collection("users").document(uid).get().result.getDouble("walletBalance")!!, 0.0)
        // single fails if the request wrote no transaction or more than one.
        val tx = firestore.collection("transactions").whereEqualTo("userId", uid).get().result.documents.single()
        assertEquals("Pending", tx.getString("status"))
        assertEquals(15_000.0, tx.getDouble("amount")!!, 0.0)
    }

    @Test fun watchAndEarnShowsTheRewardedAdThenTheRewardMessage() {
        openAs("Wallet")
        waitForText("20000 ZRQ")
        // Idling the main looper on each poll lets the ad-load callbacks run.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); AdsManager.isRewardedAdReady() }
        click("Watch & Earn")
        waitForText("Ad reward processing... Your balance will update shortly.")
        // After the reward, the row shows the cooldown, so the reward set a new watch time.
        waitForText("Available again in", substring = true)
    }

    @Test fun profileEditsNameAndUploadsPhoto() {
        openAs("Profile")
        waitForText("Referral Code: TESS01")
        waitForText("Direct referrals: 1")
        compose.onNodeWithText("Edit Name").performClick()
        compose.onNodeWithText("Name").performTextReplacement("Tessa")
        compose.onNodeWithText("Save").performClick()
        waitForText("Tessa")

        val photo = Uri.parse("content://com.quavara.zereqa.test/photo.jpg")
        val bytes = byteArrayOf(1, 2, 3, 4)
        // Reading the URI through the content resolver now yields these four bytes, as a picked
        // file would.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver)
            .registerInputStream(photo, ByteArrayInputStream(bytes))
        compose.onNodeWithText("Change Photo").performClick()
        scenario!!.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            // The picker result is delivered as though the user had chosen the registered photo.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        }
        waitForText("Profile picture updated!")
        val url = firestore.collection("users").document(uid).get().result.getString("profilePhotoUrl")!!
        // The stored photo URL points at the upload server, and fetching it returns exactly the
        // bytes that were picked.
        assertEquals(true, url.startsWith(upload.url()))
        assertArrayEquals(bytes, URL(url).readBytes())
    }
}
