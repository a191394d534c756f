/*
 * Helpers for the feed and player tests, built so that each step runs the app until it settles.
 * seedVideo writes video documents that videoDoc reads back, and room opens the database file
 * named zereqa_db for one block, then closes it. The Before and After hooks wrap every test,
 * putting Room's task executor in place and then removing it. startPlayerOnScreen must come before
 * plays: it finds the topmost visible player, brings the network up, then sends the ready events
 * through the bridge that the player's WebView exposes.
 */
package com.quavara.zereqa.ui

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.quavara.zereqa.AppTest
import com.quavara.zereqa.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/**
 * Base of the feed and player tests, on a phone-sized screen: videos seeded where
 * YouTubeRepositoryImpl reads them, the app's Room database read back, and the YouTube player on
 * screen driven as its IFrame page drives it on a device (the network comes up, then the library's
 * JavaScript bridge reports the player's events).
 */
@Config(qualifiers = "w411dp-h891dp")
abstract class VideoAppTest : AppTest() {
    /**
     * Every video seeded or read by these helpers lives under this one category document, trending
     * drama.
     */
    private val videos get() = firestore.collection("video_categories").document("category_trending drama").collection("videos")

    /**
     * contentType follows seriesId: with a series id it is SERIES, without one it is SINGLE and
     * seriesId is stored empty. timestamp is 100 minus the episode, so episode 1 gets 99 and
     * episode 3 gets 97, giving later episodes older timestamps; a single video with episode 0
     * gets 100.
     */
    fun seedVideo(id: String, likes: Long, comments: Long, shares: Long, seriesId: String? = null, episode: Int = 0) {
        videos.document(id).set(mapOf(
            "id" to id, "title" to "Title $id", "channelTitle" to "Channel $id", "channelId" to "ch_$id",
            "viewCount" to 0L, "appLikeCount" to likes, "appCommentCount" to comments, "appShareCount" to shares,
            "contentType" to if (seriesId != null) "SERIES" else "SINGLE", "seriesId" to (seriesId ?: ""),
            "episodeNumber" to episode, "timestamp" to 100L - episode
        ))
    }

    /**
     * Reads the Task's result at once, so the get must already have completed; a Task still
     * pending makes result throw.
     */
    fun videoDoc(id: String): DocumentSnapshot = videos.document(id).get().result

    /**
     * Opens a new connection to zereqa_db, runs block on it inside runBlocking and closes the
     * connection even when block throws, so each call sees what was committed before it.
     */
    fun <T> room(block: suspend AppDatabase.() -> T): T {
        val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "zereqa_db").build()
        return try { runBlocking { db.block() } } finally { db.close() }
    }

    /**
     * Room runs its queries on the calling thread, so a coroutine of the composition goes on after
     * a query on the main thread, as on a device (the test's composition dispatcher would go on on
     * Room's thread, and navigating from there fails).
     */
    @Before fun roomOnCallingThread() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        // Disk work runs inline on the caller, so a query made on the main thread finishes there
        // before the caller goes on.
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        // Main-thread work still goes through the main looper, so it runs only when something
        // drains that looper, such as idle().
        override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
        override fun isMainThread() = Looper.getMainLooper().isCurrentThread
    })

    /**
     * A null delegate puts ArchTaskExecutor back on its default executors, so the inline executor
     * does not carry over into later tests.
     */
    @After fun roomOnItsThreads() = ArchTaskExecutor.getInstance().setDelegate(null)

    /**
     * Drains the Robolectric main looper first, so posted work such as Room's main-thread
     * callbacks runs, then waits for Compose to settle.
     */
    fun idle() { shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() }

    /** Waits, letting the app run meanwhile, until [condition] holds. */
    fun until(condition: () -> Boolean) = compose.waitUntil(15_000) { idle(); condition() }

    /** The node matching [matcher] on the page on screen (the page above lies at y < 0, the next below it). */
    fun onScreen(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Waits until at least one match lies at y >= 0, that is, not on the page above. Among
        // matches at y -891, 120 and 1011, the smallest such y picks 120, the page on screen, over
        // 1011, the next page.
        until { compose.onAllNodes(matcher).fetchSemanticsNodes().any { it.positionInRoot.y >= 0 } }
        val node = compose.onAllNodes(matcher).fetchSemanticsNodes().filter { it.positionInRoot.y >= 0 }.minBy { it.positionInRoot.y }
        // The matcher is narrowed to that node's id, so the interaction keeps pointing at this
        // node even though the same matcher also finds copies on the other pages.
        return compose.onNode(matcher and SemanticsMatcher("node ${node.id}") { it.id == node.id })
    }

    /** A tap on the page: pauses (or plays) and brings the controls back. */
    fun tapPage() = compose.onRoot().performTouchInput { click(Offset(centerX, height * 0.4f)) }

    /**
     * Walks the tree depth first, the view itself before its children, and collects every view of
     * type; a view that is not a ViewGroup adds only itself or nothing.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(if (type.isInstance(this)) type.cast(this) else null) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    /**
     * Index 1 of getLocationOnScreen is the top edge's y; a player scrolled above the screen gives
     * a negative value.
     */
    private fun y(view: View) = IntArray(2).also(view::getLocationOnScreen)[1]

    private fun playersOnScreen(): List<YouTubePlayerView> {
        var views = emptyList<YouTubePlayerView>()
        // The views are gathered inside onActivity and copied out through the local var;
        // scenario!! throws when no scenario exists.
        scenario!!.onActivity { a -> views = a.window.decorView.all(YouTubePlayerView::class.java).filter { y(it) >= 0 } }
        return views
    }

    /**
     * Starts the player of the page on screen: the network comes up, the IFrame API and the player
     * report ready. Returns its bridge and the call the app made on the player when it was ready.
     */
    fun startPlayerOnScreen(): Pair<YouTubePlayerBridge, String?> {
        until { playersOnScreen().isNotEmpty() }
        // minBy(::y) picks the topmost visible player, the same page onScreen picks; single()
        // throws unless that player holds exactly one WebView.
        val webView = playersOnScreen().minBy(::y).all(WebView::class.java).single()
        scenario!!.onActivity { a ->
            shadowOf(a.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        }
        // Runs what the network callbacks posted before the bridge is looked up.
        idle()
        // The object registered on the WebView under the name YouTubePlayerBridge; the cast throws
        // if something else is registered there.
        val bridge = shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // The IFrame API ready event goes first, then the player's ready event, the order the
        // class description gives.
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        // Only the looper is drained, so the WebView's last loaded URL is read right after the app
        // reacts to ready, before the full idle() that follows.
        shadowOf(Looper.getMainLooper()).idle()
        val loaded = shadowOf(webView).lastLoadedUrl
        idle()
        return bridge to loaded
    }

    /** The player reports the video's length, then that it plays. */
    fun YouTubePlayerBridge.plays(duration: Int) {
        // The length goes as a string, as the JavaScript bridge passes it, and before PLAYING, so
        // it is already known when playback starts.
        sendVideoDuration("$duration")
        sendStateChange("PLAYING")
        idle()
    }
}
