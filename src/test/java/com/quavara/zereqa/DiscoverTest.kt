/*
 * Seeds Firestore and the app's Room database before launch, then walks the Discover, series
 * detail and saved video screens through the UI. seedSeries and video build the documents those
 * screens read, appDb writes local rows through the app's own DAO, and scrollTo, tap and
 * waitUntilGone absorb the delay while sections load in the background.
 */
package com.quavara.zereqa

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavara.zereqa.data.local.AppDatabase
import com.quavara.zereqa.data.local.SavedVideoEntity
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.data.local.WatchHistoryEntity
import com.quavara.zereqa.domain.model.User
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J14 Discover, J15 series detail, J17 saved videos. */
class DiscoverTest : AppTest() {

    /**
     * Holds the base fields of a video document; extra is added with map plus, so any key it
     * repeats replaces the base value.
     */
    private fun video(id: String, title: String, extra: Map<String, Any> = emptyMap()) = mapOf(
        "id" to id, "title" to title, "thumbnailUrl" to "", "channelTitle" to "Drama Ch",
        "channelId" to "ch1", "timestamp" to 1_000L
    ) + extra

    /** Series s1 in Firestore with its episodes stored out of order. */
    private fun seedSeries() {
        firestore.collection("series").document("s1").set(
            mapOf("title" to "Moon Lovers", "category" to "Korean", "thumbnailUrl" to "", "timestamp" to 1_000L)
        )
        val videos = firestore.collection("video_categories").document("category_korean drama").collection("videos")
        // Episodes are written 2 then 1, so the later check that EP1 sits above EP2 cannot pass on
        // write order alone.
        listOf(2, 1).forEach { n ->
            videos.document("e$n").set(video("e$n", "Moon Lovers Ep $n", mapOf(
                "contentType" to "SERIES", "seriesId" to "s1", "episodeNumber" to n, "category" to "korean drama"
            )))
        }
    }

    private fun appDb(block: suspend AppDatabase.() -> Unit) {
        // Opens the app's database file by name on the application context, so rows written here
        // are the ones the app reads after launch; it is closed before the test goes on.
        val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java, "zereqa_db").build()
        runBlocking { db.block() }
        db.close()
    }

    /** Waits until the screen's list, which fills in as data arrives, can scroll [text] into view. */
    private fun scrollTo(text: String) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // lets the staggered section loads run
        // performScrollToNode throws while the row is not in the list yet; runCatching turns that
        // into false, so waitUntil retries.
        runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Clicks through the semantics action, so rows that shift while sections fill in are still hit. */
    private fun tap(text: String) = compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * The opposite wait: it passes once no node with the text is left, which shows that the screen
     * was replaced.
     */
    private fun waitUntilGone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    @Test fun discoverFillsSectionsChoosesCategoryOpensSeriesAndVideo() {
        seedSeries()
        firestore.collection("video_categories").document("category_trending drama").collection("videos")
            .document("v1").set(video("v1", "Featured Pick"))
        firestore.collection("video_categories").document("category_trending korean drama").collection("videos")
            .document("k1").set(video("k1", "Korean Pick"))
        launch()
        compose.onNodeWithText("Discover").performClick()
        scrollTo("Featured")
        scrollTo("Korean")
        compose.onNodeWithText("Korean").performClick()
        waitForText("Watch Korean Shorts")
        scrollTo("Korean Pick") // Featured is fetched for the chosen category

        scrollTo("Moon Lovers")
        tap("Moon Lovers")
        waitForText("Episodes (2)")

        // A system back press leaves the series detail and returns to Discover.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scrollTo("Featured Pick")
        tap("Featured Pick")
        // Featured Pick also appears on Discover itself, so the Discover header vanishing is what
        // shows the player opened.
        waitUntilGone("Watch Korean Shorts")
        waitForText("Featured Pick")
    }

    @Test fun seriesDetailListsEpisodesInOrderWithResumeAndOpensOne() {
        seedSeries()
        // Dated ahead, so it stays the newest watch while the feed behind Discover records its own.
        val later = System.currentTimeMillis() + 3_600_000
        // The watch record for e2 exists before launch, so the series detail can build its
        // Continue button from it.
        appDb { videoDao().markAsWatched(WatchHistoryEntity("e2", "Moon Lovers Ep 2", "", "Drama Ch", 30f, 100f, later)) }
        launch()
        compose.onNodeWithText("Discover").performClick()
        scrollTo("Moon Lovers")
        tap("Moon Lovers")

        waitForText("Continue EP2")
        scrollTo("EP2")
        // Compares vertical positions in the root layout; a smaller top means higher on the
        // screen.
        val top = { label: String -> compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("EP1") < top("EP2"))

        compose.onNodeWithText("Continue EP2").performClick()
        // The player shows the episode number padded inside longer text, so a substring match is
        // used.
        waitForText("EP 02", substring = true)
    }

    @Test fun sharedSeriesLinkOpensTheSeries() {
        seedSeries()
        // Launching with a VIEW link opens the series directly, without passing through Discover.
        launch("https://shortsapp.example/series/s1")
        waitForText("Episodes (2)")
    }

    @Test fun savedVideoIsListedAndOpensThePlayer() {
        val uid = signIn("saver@example.com")
        // The profile document is written under the signed-in uid, so the Profile tab has a user
        // to show.
        firestore.collection("users").document(uid).set(User(uid = uid, name = "Saver", email = "saver@example.com"))
        appDb {
            videoDao().insertVideos(listOf(VideoEntity("sv1", "Saved Drama", "", "", "Drama Ch", "ch1", "PT1M", "0", "0", "drama")))
            videoDao().saveVideo(SavedVideoEntity("sv1", "Saved Drama", "", "Drama Ch", 1_000L))
        }
        launch()
        compose.onNodeWithText("Profile").performClick()
        waitForText("Saved Videos")
        // Saved Videos may lie below the visible part of the profile, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Saved Videos").performScrollTo().performClick()
        waitForText("Saved Drama")
        compose.onNodeWithText("Saved Drama").performClick()
        waitUntilGone("Saved Videos")
        waitForText("Saved Drama")
    }
}
