/*
 * Exercises the Room DAOs on a database built with Room.databaseBuilder under the app's database
 * name, one builder per test instance, closed after each test. Each test takes one DAO through a
 * write, a read and then an update or removal. The checks cover list ordering, a repeated insert
 * replacing the earlier row, counters that grow per call, and deletion.
 */
package com.quavara.zereqa.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The DAO rules the jobs rest on, on the database as the app builds it. */
@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    /**
     * JUnit makes a new instance of the class for every test, so each test gets its own builder
     * and connection, and Room opens the file only on the first DAO call.
     */
    private val db = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java, "zereqa_db"
    ).build()

    /**
     * Each test builds its own connection, so closing here ends the one that test opened.
     */
    @After fun close() = db.close()

    @Test fun savedVideosNewestFirstAndUnsavedAgain() = runBlocking {
        val videos = db.videoDao()
        videos.saveVideo(SavedVideoEntity("a", "A", "", "Ch", 1_000))
        videos.saveVideo(SavedVideoEntity("b", "B", "", "Ch", 2_000))
        // The fifth constructor value is 1000 for a and 2000 for b, and b comes first, so the list
        // is ordered by that value, highest first, not by insertion order.
        assertEquals(listOf("b", "a"), videos.getSavedVideos().map { it.videoId })
        videos.unsaveVideo("a")
        assertEquals(listOf("b"), videos.getSavedVideos().map { it.videoId })
        assertFalse(videos.isVideoSaved("a"))
    }

    @Test fun oneWatchHistoryRowPerVideoWithItsPosition() = runBlocking {
        val videos = db.videoDao()
        videos.markAsWatched(WatchHistoryEntity("v1", "T", "", "Ch", lastPosition = 0f))
        // A second markAsWatched for v1 must replace the first row, not add a new one: the list
        // holds v1 once and the progress is the later 42.5.
        videos.markAsWatched(WatchHistoryEntity("v1", "T", "", "Ch", lastPosition = 42.5f, totalDuration = 60f))
        assertEquals(listOf("v1"), videos.getRecentlyWatched().map { it.videoId })
        assertEquals(42.5f, videos.getPlaybackProgress("v1"))
    }

    @Test fun followAndUnfollowSeenByIsFollowing() = runBlocking {
        val follows = db.followDao()
        // isFollowing is a Flow, and first() takes its current value, so each check reads the
        // table as it stands after the previous write.
        assertFalse(follows.isFollowing("ch1").first())
        follows.follow(FollowEntity(channelId = "ch1", channelTitle = "Channel"))
        assertTrue(follows.isFollowing("ch1").first())
        follows.unfollow("ch1")
        assertFalse(follows.isFollowing("ch1").first())
    }

    @Test fun likingACommentRaisesItsLikeCount() = runBlocking {
        val comments = db.commentDao()
        comments.insertComment(CommentEntity(id = "c1", videoId = "v1", text = "Nice"))
        comments.likeComment("c1")
        comments.likeComment("c1")
        // Two likes give 2, so likeComment adds one per call rather than setting a flag.
        assertEquals(2, comments.getCommentsForVideo("v1").first().single().likes)
    }

    @Test fun seriesDeleted() = runBlocking {
        val series = db.seriesDao()
        series.insertSeries(SeriesEntity("s1", "Series", "", "", "korean drama"))
        series.updateLastWatchedEpisode("s1", "ep2")
        assertEquals("ep2", series.getSeriesById("s1")?.lastWatchedEpisodeId)
        // After the delete, the row is gone from both the single lookup and the full list flow.
        series.deleteSeries("s1")
        assertNull(series.getSeriesById("s1"))
        assertTrue(series.getAllSeries().first().isEmpty())
    }
}
