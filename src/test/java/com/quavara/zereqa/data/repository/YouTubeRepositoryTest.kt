/*
 * Drives the video repository, assembled from the app's own providers and the DAOs of one
 * database, against videos seeded in the korean drama category in Firestore. getShortsFeed emits a
 * cached list and then a refreshed one, and the tests check that order. They also check that
 * likes, saves, comments and playback progress reach Room and the Firestore counters. Each test
 * reads the feed first so the seeded video is in Room before anything acts on it.
 */
package com.quavara.zereqa.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.quavara.zereqa.AppTest
import com.quavara.zereqa.di.AppModule
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 5, J9–J12: YouTubeRepositoryImpl built from the app's own providers, on the stand-ins. */
class YouTubeRepositoryTest : AppTest() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = AppModule.provideDatabase(context)
    private val repo by lazy {
        YouTubeRepositoryImpl(
            AppModule.provideYouTubeApiService(context), db.videoDao(), db.commentDao(), db.commentReplyDao(),
            db.seriesDao(), db.followDao(), db.reportDao(), firestore,
            AuthRepositoryImpl(FirebaseAuth.getInstance(), firestore, context)
        )
    }

    @After fun closeDb() = db.close()

    private fun remote(id: String) =
        firestore.collection("video_categories").document("category_korean drama").collection("videos").document(id)

    /**
     * viewCount is written as a Long and seriesId as an empty string, so the mapping can be
     * checked: 52 reads back as the string "52" and the empty seriesId as null.
     */
    private fun seed(id: String, timestamp: Long) = remote(id).set(
        mapOf("id" to id, "title" to "Title $id", "channelTitle" to "Han River", "viewCount" to 52L,
            "seriesId" to "", "timestamp" to timestamp)
    )

    /**
     * toList collects every emission until the flow completes, and each emission becomes its list
     * of ids; getOrThrow fails the test on an error result.
     */
    private suspend fun feedIds() = repo.getShortsFeed("Korean").toList().map { r -> r.getOrThrow().map { it.id } }

    @Test fun feedEmitsCacheThenRefreshFromFirestore() = runBlocking {
        seed("v1", 1L)
        // With nothing cached, only the refreshed list is emitted. On the second read the cached
        // v1 comes first, then v2 ahead of v1 because its timestamp of 2 is larger.
        assertEquals(listOf(listOf("v1")), feedIds())
        seed("v2", 2L)
        assertEquals(listOf(listOf("v1"), listOf("v2", "v1")), feedIds())
        val cached = repo.getVideoById("v1")!!
        assertEquals("52", cached.viewCount)
        assertNull(cached.seriesId)
    }

    @Test fun likeAndSaveToggle() = runBlocking {
        seed("v1", 1L); feedIds()
        // Each toggle flips isLiked in Room and moves appLikeCount in Firestore by one: 0 to 1,
        // then back to 0.
        repo.toggleLike("v1")
        assertTrue(repo.getVideoById("v1")!!.isLiked)
        assertEquals(1L, remote("v1").get().result.getLong("appLikeCount"))
        repo.toggleLike("v1")
        assertFalse(repo.getVideoById("v1")!!.isLiked)
        assertEquals(0L, remote("v1").get().result.getLong("appLikeCount"))
        repo.saveVideo("v1")
        assertEquals(listOf("v1"), repo.getSavedVideos().map { it.videoId })
        repo.unsaveVideo("v1")
        assertFalse(repo.isVideoSaved("v1"))
    }

    @Test fun commentPostedAndLiked() = runBlocking {
        seed("v1", 1L); feedIds()
        repo.addComment("v1", "So good")
        // getComments emits more than once. last() is the list after the refresh, which must hold
        // only the new comment.
        val posted = repo.getComments("v1").toList().last().single()
        assertEquals("So good", posted.text)
        repo.likeComment(posted.id)
        assertEquals(1, repo.getComments("v1").toList().last().single().likes)
        assertEquals(1L, remote("v1").get().result.getLong("appCommentCount"))
    }

    @Test fun playbackProgressSavedAndResetNearTheEnd() = runBlocking {
        seed("v1", 1L); feedIds()
        repo.savePlaybackProgress("v1", 42f, 120f)
        assertEquals(42f, repo.getPlaybackProgress("v1"))
        // 115 of 120 seconds counts as near the end, so the stored position is reset to 0 rather
        // than kept.
        repo.savePlaybackProgress("v1", 115f, 120f)
        assertEquals(0f, repo.getPlaybackProgress("v1"))
    }
}
