/*
 * Runs the feed UI and checks that actions taken from the action rail and from the comment sheet
 * are written both to Room and to Firestore. Rail buttons are found by their content description,
 * which is the count they show, so a tap is confirmed when the next number appears. Firestore
 * writes are awaited with until, because they may land after the UI has already changed.
 */
package com.quavara.zereqa.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J10 and J11: the feed's action rail (its buttons are labelled with their counts) and the comment sheet. */
class ActionsTest : VideoAppTest() {
    /**
     * A getter, so each use builds the reference from the current firestore.
     */
    private val comments get() = firestore.collection("comments")

    @Test fun likeShareSaveAndFollowAreKeptInRoomAndFirestore() {
        seedVideo("v1", likes = 5, comments = 2, shares = 7)
        launch()
        waitForText("Title v1")
        tapPage()
        // The video was seeded with 5 likes, so the like button is described as "5" and shows 6
        // once liked; the share button, "7", works the same way.
        compose.onNodeWithContentDescription("5").performClick()
        waitForText("6")
        compose.onNodeWithContentDescription("7").performClick()
        waitForText("8")
        compose.onNodeWithContentDescription("Save").performClick()
        waitForText("Saved")
        compose.onNodeWithText("Follow").performClick()
        waitForText("Following")

        // Both counters are polled in one condition, so the test goes on only once each write has
        // landed.
        until { videoDoc("v1").getLong("appShareCount") == 8L && videoDoc("v1").getLong("appLikeCount") == 6L }
        room {
            val video = videoDao().getVideoById("v1")!!
            assertEquals(Triple(true, 6L, 8L), Triple(video.isLiked, video.appLikeCount, video.appShareCount))
            // ch_v1 is the channel the follow tap targets for v1.
            assertTrue(videoDao().isVideoSaved("v1") && followDao().isFollowing("ch_v1").first())
        }
    }

    @Test fun commentsAreReadLikedReportedDeletedAndPosted() {
        seedVideo("v1", likes = 5, comments = 1, shares = 7)
        comments.document("c1").set(mapOf("videoId" to "v1", "text" to "Great show", "userDisplayName" to "Ann", "likes" to 1L, "timestamp" to 1L))
        launch()
        waitForText("Title v1")
        tapPage()
        // The comment button carries the seeded comment count, 1.
        compose.onNodeWithContentDescription("1").performClick()
        waitForText("Great show")

        compose.onNodeWithContentDescription("Like").performClick()
        // c1 was seeded with 1 like, so one tap must bring it to 2 in Firestore.
        until { comments.document("c1").get().result.getLong("likes") == 2L }
        compose.onNodeWithContentDescription("Report").performClick()
        // The report is matched on both the comment id and the COMMENT type.
        until { firestore.collection("reports").get().result.documents.any { it.getString("targetId") == "c1" && it.getString("type") == "COMMENT" } }
        compose.onNodeWithContentDescription("Delete").performClick()
        until { !comments.document("c1").get().result.exists() }
        compose.onNode(hasSetTextAction()).performTextInput("Nice one")
        compose.onNodeWithContentDescription("Send").performClick()
        until { comments.get().result.documents.any { it.getString("text") == "Nice one" && it.getString("videoId") == "v1" } }
        // The count goes from the seeded 1 to 2: posting adds one, and the delete before it does
        // not lower it.
        until { videoDoc("v1").getLong("appCommentCount") == 2L }

        // The open sheet keeps the list it read; opened again, it reads the comments back.
        compose.onRoot().performTouchInput { click(Offset(centerX, height * 0.2f)) }
        // The tap at a fifth of the height lands above the sheet and closes it, so the comment
        // button can be pressed again. The fresh read must show the posted comment and not the
        // deleted c1.
        compose.onNodeWithContentDescription("1").performClick()
        waitForText("Nice one")
        assertTrue(compose.onAllNodesWithText("Great show").fetchSemanticsNodes().isEmpty())
    }
}
