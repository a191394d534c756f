/*
 * Checks the user and auth repositories, built as the app builds them, by reading the resulting
 * Firestore documents directly through user(). The tests cover the daily loyalty claim and its
 * cooldown, the referral credit that a new user's claim pays to the referrer, partial profile
 * updates, withdrawal limits with a refund on rejection, and admin detection by uid or by email.
 * Both repositories are lazy, so they are built only when a test first uses them, after any
 * Firestore setup at the top of that test.
 */
package com.quavara.zereqa.data.repository

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.quavara.zereqa.AppTest
import com.quavara.zereqa.di.AppModule
import com.quavara.zereqa.domain.model.User
import com.quavara.zereqa.domain.repository.AdminAuthStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 5, J3/J7/J19/J20/J24: UserRepositoryImpl and AuthRepositoryImpl as the app builds them, on the stand-ins. */
class UserAuthRepositoryTest : AppTest() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val users by lazy { UserRepositoryImpl(firestore, AppModule.provideZereqaApiService(context), context) }
    private val auth by lazy { AuthRepositoryImpl(FirebaseAuth.getInstance(), firestore, context) }

    /**
     * Task.getResult throws if the Task has not completed, so these reads depend on the get()
     * having already finished.
     */
    private fun user(uid: String) = firestore.collection("users").document(uid).get().result

    @Test fun dailyLoyaltyClaimedOncePerPeriod() = runBlocking {
        users.createUserProfile(User(uid = "u1", email = "u1@mail.example"), null).getOrThrow()
        assertEquals(5.0, users.claimDailyLoyalty("u1").getOrThrow(), 0.0)
        // 24 when the second claim comes within the same millisecond, else 23
        assertTrue(users.claimDailyLoyalty("u1").exceptionOrNull()?.message!!.matches(Regex("Claimable in 2[34] hours")))
        // Points are still 5.0 after the refused second claim, so a failed claim writes nothing.
        assertEquals(5.0, user("u1").getDouble("loyaltyPoints")!!, 0.0)
    }

    @Test fun referrerCreditedForTheUserWhoSignedUpWithItsCode() = runBlocking {
        users.createUserProfile(User(uid = "ref001"), null).getOrThrow()
        // The code is given with a leading space and in lowercase but is stored as REF001, so
        // createUserProfile trims and upper-cases it.
        users.createUserProfile(User(uid = "new001", email = "new@mail.example"), " ref001").getOrThrow()
        assertEquals("REF001", user("new001").getString("referredBy"))
        val walletBefore = user("ref001").getDouble("walletBalance")!!
        // The referrer is credited when the new user makes a loyalty claim, not at sign-up.
        // walletBefore is read between the two steps, so only the claim's effect is measured.
        users.claimDailyLoyalty("new001").getOrThrow()
        // the referral reward is ZRQ, paid into the wallet
        assertEquals(walletBefore + 0.10, user("ref001").getDouble("walletBalance")!!, 1e-9)
        // single() fails if there is no referral_bonus row or more than one, so the bonus must be
        // recorded exactly once.
        val bonus = users.getTransactions("ref001").getOrThrow().single { it.type == "referral_bonus" }
        assertEquals(listOf("Bonus from: new@mail.example", "ZRQ"), listOf(bonus.reference, bonus.currency))
    }

    @Test fun profileUpdateLeavesTheFieldNotGiven() = runBlocking {
        firestore.collection("users").document("u1").set(User(uid = "u1", name = "Tess", profilePhotoUrl = "https://img.example/t.jpg"))
        // Each update passes null for one field, and the assert after it checks that null leaves
        // that field as it was rather than clearing it.
        users.updateUserProfile("u1", "Tessa", null).getOrThrow()
        assertEquals("https://img.example/t.jpg", user("u1").getString("profilePhotoUrl"))
        users.updateUserProfile("u1", null, "https://img.example/new.jpg").getOrThrow()
        assertEquals("Tessa", user("u1").getString("name"))
    }

    @Test fun withdrawalCheckedThenPendingAndRefundedWhenRejected() = runBlocking {
        firestore.collection("config").document("app_config").set(mapOf("minWithdrawalZrq" to 1000.0))
        users.createUserProfile(User(uid = "u1"), null).getOrThrow() // 1 + 500 PKR / 0.25 = 2001 ZRQ
        // 500 is under the configured minimum of 1000. 3000 is over the 2001 balance. 1500 passes
        // both checks and leaves 2001 - 1500 = 501.
        assertEquals("Minimum withdrawal is 1000.0 ZRQ",
            users.requestWithdrawal("u1", 500.0, "JazzCash", "0300").exceptionOrNull()?.message)
        assertEquals("Insufficient ZRQ balance",
            users.requestWithdrawal("u1", 3000.0, "JazzCash", "0300").exceptionOrNull()?.message)
        users.requestWithdrawal("u1", 1500.0, "JazzCash", "0300-1234567").getOrThrow()
        assertEquals(501.0, user("u1").getDouble("walletBalance")!!, 0.0)
        val tx = users.getTransactions("u1").getOrThrow().single { it.type == "withdrawal" }
        assertEquals(listOf("Pending", "0300-1234567"), listOf(tx.status, tx.reference))
        assertFalse(tx.isCredit)
        // Rejecting the pending withdrawal returns the 1500, bringing the balance back to 2001.
        users.updateTransactionStatus(tx.id, "Rejected").getOrThrow()
        assertEquals(2001.0, user("u1").getDouble("walletBalance")!!, 0.0)
    }

    /**
     * The flow is collected on the IO dispatcher while this thread idles the Robolectric main
     * looper every 10 ms, so work the flow waits on that is posted to the main looper can run.
     * Loading is skipped, and the 10 s timeout bounds a status that never settles.
     */
    private fun adminStatus(): AdminAuthStatus = runBlocking {
        val status = async(Dispatchers.IO) { auth.getAdminAuthStatus().first { it != AdminAuthStatus.Loading } }
        withTimeout(10_000) { while (!status.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); delay(10) } }
        status.await()
    }

    @Test fun adminByUidOrByEmailElseUnauthorized() {
        // boss1 matches because its document id equals the signed-in uid. ops matches through its
        // email field, since its id is not a uid. The viewer matches neither.
        firestore.collection("admins").document("boss1").set(mapOf("role" to "admin"))
        firestore.collection("admins").document("ops").set(mapOf("email" to "ops@mail.example", "role" to "admin"))
        signIn("boss@mail.example", uid = "boss1")
        assertEquals(AdminAuthStatus.Authorized, adminStatus())
        signIn("ops@mail.example")
        assertEquals(AdminAuthStatus.Authorized, adminStatus())
        signIn("viewer@mail.example")
        assertEquals(AdminAuthStatus.Unauthorized, adminStatus())
    }
}
