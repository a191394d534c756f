/*
 * Declares the Room database: eight entity tables at schema version 1, and one abstract accessor
 * per DAO that Room's concrete subclass implements. exportSchema = false stops Room from writing
 * schema files at build time.
 */
package com.quavara.zereqa.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        VideoEntity::class,
        WatchHistoryEntity::class,
        SavedVideoEntity::class,
        CommentEntity::class,
        CommentReplyEntity::class,
        SeriesEntity::class,
        FollowEntity::class,
        ReportEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun videoDao(): VideoDao
    abstract fun commentDao(): CommentDao
    abstract fun commentReplyDao(): CommentReplyDao
    abstract fun seriesDao(): SeriesDao
    abstract fun followDao(): FollowDao
    abstract fun reportDao(): ReportDao
}
