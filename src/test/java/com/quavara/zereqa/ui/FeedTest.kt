/*
 * Opens a category feed from Discover and checks two things: native ad slots are placed according
 * to the AdMob config threshold, and a video whose player keeps failing is dropped from the feed.
 * The player is driven by hand. The test finds the topmost player view and brings up the network
 * so the player's WebView gets its JavaScript bridge. It then sends ready, state and error events
 * through that bridge.
 */
package com.quavara.zereqa.ui

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.quavara.zereqa.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** J9: the shorts feed of a chosen category, with native ad slots from the AdMob config and a broken video skipped. */
class FeedTest : AppTest() {

    /**
     * Walks the view tree depth first: this view if it is of the given type, then every match
     * under each child, in child order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(if (type.isInstance(this)) type.cast(this) else null) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    /**
     * Runs pending main-looper work and then waits for Compose to settle, so both bridge events
     * and recompositions finish.
     */
    private fun idle() { shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() }

    /**
     * The player on screen as a device runs it: the network comes up, the IFrame API and the player
     * report ready through the library's JavaScript bridge, then the player reports [error] for
     * the first load and for each reload the app asks for, each load first reporting UNSTARTED.
     */
    private fun playerOnScreenFails(error: String) {
        lateinit var webView: WebView
        scenario!!.onActivity { activity ->
            val onScreen = activity.window.decorView.all(YouTubePlayerView::class.java)
                .minBy { IntArray(2).also(it::getLocationOnScreen)[1] }
            webView = onScreen.all(WebView::class.java).single()
            // If the WebView has no bridge yet, every registered network callback is told a
            // network is available, and the idle() that follows lets the player register the
            // bridge.
            if (shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge") == null) {
                val cm = activity.getSystemService(ConnectivityManager::class.java)
                shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            }
        }
        idle()
        val bridge = shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady(); idle()
        bridge.sendReady(); idle()
        // idle() after each round lets the app's reload request run before the next failure is
        // sent.
        repeat(3) { bridge.sendStateChange("UNSTARTED"); bridge.sendError(error); idle() }
    }

    private fun y(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test fun categoryFeedWithAdSlotsSkipsBrokenVideo() {
        // Videos k1 to k3 get timestamps 9, 8 and 7, so newest first gives Korean 1, 2, 3.
        firestore.collection("config").document("admob_config").set(mapOf("interstitialThreshold" to 2))
        (1..3).forEach { n ->
            firestore.collection("video_categories").document("category_korean drama").collection("videos").document("k$n")
                .set(mapOf("id" to "k$n", "title" to "Korean $n", "channelTitle" to "Channel", "timestamp" to 10L - n))
        }
        launch()
        compose.onNodeWithText("Discover").performClick()
        waitForText("Korean")
        compose.onNodeWithText("Korean").performClick()
        waitForText("Watch Korean Shorts")
        compose.onNodeWithText("Watch Korean Shorts").performClick()
        waitForText("Korean 1")
        // Every 2nd video is followed by a native ad slot: Korean 1, Korean 2, ad, Korean 3.
        waitForText("Advertisement")
        // Positions in the root give the order on screen: the ad slot must lie between the second
        // and third video.
        assertTrue(y("Korean 2") < y("Advertisement") && y("Advertisement") < y("Korean 3"))

        // Video not found (100) for the first load and both reloads: the video leaves the feed.
        playerOnScreenFails("100")
        // Waits up to 15 s until no Korean 1 node is left, after which Korean 2, the next video,
        // must show.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Korean 1").fetchSemanticsNodes().isEmpty() }
        waitForText("Korean 2")
    }
}
