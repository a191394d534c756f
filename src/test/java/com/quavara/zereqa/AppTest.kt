/*
 * Every job test extends this class: JUnit runs resetStandIns before each test, the test seeds
 * data and calls launch, and closeApp shuts the activity afterwards. The compose rule and the
 * signIn and waitForText helpers are shared with subclasses, and the two servers in the companion
 * are started once and then reused.
 */
package com.quavara.zereqa

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.quavara.zereqa.stubs.UploadServer
import com.quavara.zereqa.stubs.YouTubeDataApiServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Base of the job tests: the app as a user starts it (its own application class and MainActivity
 * under Robolectric), with the Firebase stand-ins emptied before each test and the YouTube Data API
 * and upload stand-in servers on 127.0.0.1, which the app's base-URL settings point at.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    /**
     * An empty compose rule starts no activity itself, so launch decides when MainActivity starts
     * and with which intent.
     */
    @get:Rule val compose = createEmptyComposeRule()
    protected var scenario: ActivityScenario<MainActivity>? = null
    protected val firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /**
     * This runs before the test body, so whatever a test writes lands in freshly emptied stores,
     * and the base URLs are set before the app reads them.
     */
    @Before fun resetStandIns() {
        FirebaseFirestore.clearForTests()
        FirebaseAuth.resetForTests()
        // Each Robolectric sandbox has its own servers: point the app at this one's.
        System.setProperty(YouTubeDataApiServer.BASE_URL_PROPERTY, youtube.url())
        System.setProperty(UploadServer.BASE_URL_PROPERTY, upload.url())
    }

    @After fun closeApp() { scenario?.close() }

    /** Starts MainActivity, with a VIEW intent for [link] when one is given. */
    fun launch(link: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        // The scenario is kept so that closeApp can close it and tests can reach the activity.
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /** Registers an account with the Firebase Auth stand-in and signs it in; returns its uid. */
    fun signIn(email: String, uid: String? = null, claims: Map<String, Any> = emptyMap()): String {
        val id = FirebaseAuth.registerAccount(email, "secret", uid, claims)
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret")
        // Idling the main looper lets the sign-in callbacks run before the test continues, so the
        // app sees a signed-in user from its first screen.
        shadowOf(Looper.getMainLooper()).idle()
        return id
    }

    /** Waits (the app works on background threads too) until [text] is shown. */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        // Polls for up to 15 seconds; with substring set, a partial match counts, for texts whose
        // remainder varies.
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        /**
         * Lazy, so each server starts on first use and the same instance then serves every later
         * test in this class loader.
         */
        val youtube: YouTubeDataApiServer by lazy { YouTubeDataApiServer.fromClasspath().startForApp() }
        val upload: UploadServer by lazy { UploadServer().startForApp() }
    }
}
