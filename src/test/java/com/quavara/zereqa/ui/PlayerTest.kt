/*
 * Covers playback in the feed and in the single player reached through Continue Series. The tests
 * check the resume position, view counting, moving on to the next episode, ad breaks timed by the
 * AdMob config, and the rail and comments inside the player. Player events are sent by hand:
 * startPlayerOnScreen gives the page's player and the load command it received, and plays,
 * sendVideoCurrentTime and sendStateChange report progress. Timed behaviour is driven by advancing
 * the Compose main clock rather than by waiting in real time.
 */
package com.quavara.zereqa.ui

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.quavara.zereqa.util.AdsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** J12 playback, J13 ad breaks and J16 the single player (route player/{videoId}). */
class PlayerTest : VideoAppTest() {
    /** Series s1 with episodes e1..e3; the rail of episode n shows 10n likes, 10n+3 comments, 10n+6 shares. */
    private fun seedSeries() {
        // With these counts the rail of e2 shows 20 likes, 23 comments and 26 shares, the labels
        // the swipe test taps.
        firestore.collection("series").document("s1")
            .set(mapOf("title" to "Moon Saga", "description" to "A saga", "category" to "trending drama", "timestamp" to 5L))
        (1..3).forEach { seedVideo("e$it", likes = 10L * it, comments = 10L * it + 3, shares = 10L * it + 6, seriesId = "s1", episode = it) }
    }

    /** The feed opened at episode 1 (its link), then its "Continue Series" into the player. */
    private fun continueSeriesFromFeed(beforeContinuing: () -> Unit = {}) {
        seedSeries()
        launch("https://shortsapp.example/video/e1")
        waitForText("EP 01 · Title e1")
        beforeContinuing()
        onScreen(hasText("Continue Series")).performClick()
        // The player is taken as reached once a Back node exists.
        until { compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun progressResumesViewCountsOnceAndTheSeriesGoesOn() {
        // The feed's player reports 5, 20 and 40 seconds before the page is left, so 40 is saved
        // for e1 and its view is counted once.
        continueSeriesFromFeed {
            val (feedPlayer, _) = startPlayerOnScreen()
            feedPlayer.plays(100)
            listOf("5", "20", "40").forEach { feedPlayer.sendVideoCurrentTime(it); idle() }
            tapPage(); tapPage()
            until { room { videoDao().getPlaybackProgress("e1") } == 40f }
            assertEquals(1L, videoDoc("e1").getLong("viewCount"))
        }
        val (player, loaded) = startPlayerOnScreen()
        // The single player loads e1 at the saved 40 seconds, as a javascript load command with
        // the position as a float.
        assertEquals("javascript:loadVideo('e1',40.0)", loaded)
        player.plays(100)
        // ENDED followed by 2.5 s on the clock moves on to the next episode, confirmed when e2's
        // viewCount reaches 1.
        player.sendStateChange("ENDED")
        idle()
        compose.mainClock.advanceTimeBy(2_500)
        until { videoDoc("e2").getLong("viewCount") == 1L }

        onScreen(hasText("Series Home")).performClick()
        waitForText("Episodes (3)")
    }

    @Test fun watchTimeInterstitialAndRewardedBreakFollowAdMobConfig() {
        // The cooldown is 3 s and the rewarded interval 6 s. After 4 s of playing, the
        // interstitial has shown and been dismissed; 3 s more brings playing time to 7 s, past 6,
        // when the Ad Break dialog appears.
        firestore.collection("config").document("admob_config").set(mapOf("interstitialCooldownSec" to 3L, "rewardedAdIntervalSec" to 6L))
        seedVideo("v1", likes = 5, comments = 2, shares = 7)
        // AdsManager lives as long as the process: as in a freshly started app, no interstitial was shown yet.
        AdsManager::class.java.getDeclaredField("lastInterstitialTime").run { isAccessible = true; setLong(null, 0L) }
        launch()
        waitForText("Title v1")
        startPlayerOnScreen().first.plays(100)
        compose.mainClock.advanceTimeBy(4_000)
        idle()
        // The dismissal is read from the log lines under the AdsManager tag.
        assertTrue(ShadowLog.getLogsForTag("AdsManager").any { it.msg == "Interstitial Ad Dismissed" })

        compose.mainClock.advanceTimeBy(3_000)
        waitForText("Ad Break")
        waitForText("Watch Ad")
        compose.onNodeWithText("Watch Ad").performClick()
        // Watching the rewarded ad ends with the reward toast.
        until { ShadowToast.showedToast("Reward earned! Your balance will update shortly.") }
    }

    @Test fun answeredAdBreakResumesThePageOnScreen() {
        // A cooldown of 1000 s keeps the interstitial out, leaving only the rewarded break every 2
        // s. 3 s on the clock brings one break, and after Cancel another 3 s brings the next.
        firestore.collection("config").document("admob_config").set(mapOf("interstitialCooldownSec" to 1000L, "rewardedAdIntervalSec" to 2L))
        continueSeriesFromFeed()
        startPlayerOnScreen().first.plays(100)
        compose.mainClock.advanceTimeBy(3_000)
        waitForText("Ad Break")
        compose.onNodeWithText("Cancel").performClick() // one dialog, that of the page on screen
        until { compose.onAllNodesWithText("Ad Break").fetchSemanticsNodes().isEmpty() }
        compose.mainClock.advanceTimeBy(3_000)
        waitForText("Ad Break")
    }

    @Test fun playerSwipesThroughTheSeriesWithItsActionsAndGoesBack() {
        firestore.collection("comments").document("c2").set(mapOf("videoId" to "e2", "text" to "Hi", "likes" to 0L, "timestamp" to 1L))
        continueSeriesFromFeed()
        // Swiping up from the middle to near the top moves to the next episode, whose load command
        // names e2.
        compose.onRoot().performTouchInput { swipeUp(startY = centerY, endY = top + 10f) }
        idle()
        assertTrue(startPlayerOnScreen().second!!.contains("'e2'"))
        tapPage()

        onScreen(hasContentDescription("20")).performClick()
        waitForText("21")
        onScreen(hasContentDescription("26")).performClick()
        waitForText("27")
        // The share tap must have started a chooser intent.
        scenario!!.onActivity { assertEquals(Intent.ACTION_CHOOSER, shadowOf(it).nextStartedActivity.action) }
        onScreen(hasContentDescription("Save")).performClick()
        waitForText("Saved")
        onScreen(hasText("Follow")).performClick()
        waitForText("Following")
        until { videoDoc("e2").getLong("appShareCount") == 27L && videoDoc("e2").getLong("appLikeCount") == 21L }

        // 23 is e2's comment count, and the seeded c2 belongs to e2, so the sheet shows it.
        onScreen(hasContentDescription("23")).performClick()
        waitForText("Hi")
        compose.onNodeWithContentDescription("Report").performClick()
        until { firestore.collection("reports").get().result.documents.any { it.getString("targetId") == "c2" } }
        compose.onNode(hasSetTextAction()).performTextInput("Wow")
        compose.onNodeWithContentDescription("Send").performClick()
        until { firestore.collection("comments").get().result.documents.any { it.getString("text") == "Wow" && it.getString("videoId") == "e2" } }

        // The tap above the sheet closes it so Back can be reached, and going back lands on the
        // home screen, recognised by its title text.
        compose.onRoot().performTouchInput { click(Offset(centerX, height * 0.2f)) }
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("VIDORA")
    }
}
