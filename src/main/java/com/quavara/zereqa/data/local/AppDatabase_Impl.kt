/*
 * Supplies the concrete AppDatabase that Room creates. It describes the version-1 schema, creates
 * and drops the eight tables, checks an opened database's tables against the expected layout, and
 * sets up change tracking. While opening, Room drives the open delegate: createAllTables runs for
 * a new file, onOpen starts change tracking, and onValidateSchema compares the tables one by one.
 * The DAO accessors each hand out one lazily built implementation that holds this database, so all
 * DAO statements and Flows run through the same database and invalidation tracker.
 */
package com.quavara.zereqa.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Written by hand in the shape of Room's generated code, since no Room annotation processor runs.
 * Room.databaseBuilder(context, AppDatabase::class.java, name) finds it by the name
 * AppDatabase_Impl in the package of AppDatabase.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built once, on the first call to its accessor, and reused after that. Kotlin's
   * default lazy is synchronized, so two threads asking at the same moment still get one instance.
   * Passing this database lets the DAO run its statements and Flows through it.
   */
  private val _videoDao: Lazy<VideoDao> = lazy {
    VideoDao_Impl(this)
  }

  private val _commentDao: Lazy<CommentDao> = lazy {
    CommentDao_Impl(this)
  }

  private val _commentReplyDao: Lazy<CommentReplyDao> = lazy {
    CommentReplyDao_Impl(this)
  }

  private val _seriesDao: Lazy<SeriesDao> = lazy {
    SeriesDao_Impl(this)
  }

  private val _followDao: Lazy<FollowDao> = lazy {
    FollowDao_Impl(this)
  }

  private val _reportDao: Lazy<ReportDao> = lazy {
    ReportDao_Impl(this)
  }

  /**
   * Room asks for this delegate while opening the database and calls it through creation,
   * migration, validation and open. The object has no fields of its own, so building it afresh on
   * each call carries no state.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 1 here must equal the @Database version on AppDatabase. Room accepts a stored
    // hash that matches either IDENTITY_HASH or LEGACY_HASH. A schema change therefore has to
    // update the SQL below, the validation tables and these hashes together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, LEGACY_HASH) {
      // Runs for a new database file and again after dropAllTables. Every statement uses IF NOT
      // EXISTS and no data is copied. Column names, types and NOT NULL flags here must match the
      // TableInfo entries in onValidateSchema, or a later validation of the same table fails.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Flags and app counters such as isLiked and appLikeCount are INTEGER, while viewCount and
        // likeCount are TEXT. seriesId is the only column without NOT NULL, so it is the only
        // field that may be absent.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `channelTitle` TEXT NOT NULL, `channelId` TEXT NOT NULL, `duration` TEXT NOT NULL, `viewCount` TEXT NOT NULL, `likeCount` TEXT NOT NULL, `category` TEXT NOT NULL, `contentType` TEXT NOT NULL, `seriesId` TEXT, `episodeNumber` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `appLikeCount` INTEGER NOT NULL, `appCommentCount` INTEGER NOT NULL, `appShareCount` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by videoId, so the table holds at most one history row per video; lastPosition and
        // totalDuration are REAL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `channelTitle` TEXT NOT NULL, `lastPosition` REAL NOT NULL, `totalDuration` REAL NOT NULL, `lastWatched` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_videos` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `channelTitle` TEXT NOT NULL, `savedAt` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
        // videoId is plain TEXT with no foreign key, so removing a row from videos leaves that
        // video's comments in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`id` TEXT NOT NULL, `videoId` TEXT NOT NULL, `text` TEXT NOT NULL, `userDisplayName` TEXT NOT NULL, `likes` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Replies refer to their comment by commentId and to the video by videoId, again without
        // foreign keys or indexes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comment_replies` (`id` TEXT NOT NULL, `commentId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // lastWatchedEpisodeId is nullable; SeriesDao_Impl binds NULL for it whenever the entity
        // field is null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_history` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `category` TEXT NOT NULL, `lastWatchedEpisodeId` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by channelId, so each followed channel appears once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `followed_channels` (`channelId` TEXT NOT NULL, `channelTitle` TEXT NOT NULL, `followedAt` INTEGER NOT NULL, PRIMARY KEY(`channelId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`id` TEXT NOT NULL, `targetId` TEXT NOT NULL, `type` TEXT NOT NULL, `reason` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room's bookkeeping table. One row at a fixed id holds the schema hash that later opens
        // check.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE at the fixed id means rebuilding the tables overwrites the stored hash
        // instead of adding a second row. IDENTITY_HASH is spliced in from the same constant the
        // delegate was given.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      // Room calls this before rebuilding the schema destructively. It drops only the eight entity
      // tables; room_master_table stays and is overwritten by createAllTables. A table added to
      // createAllTables but left out here would survive a rebuild with its old layout, because
      // CREATE TABLE IF NOT EXISTS would then skip it.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `videos`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `saved_videos`")
        connection.execSQL("DROP TABLE IF EXISTS `comments`")
        connection.execSQL("DROP TABLE IF EXISTS `comment_replies`")
        connection.execSQL("DROP TABLE IF EXISTS `series_history`")
        connection.execSQL("DROP TABLE IF EXISTS `followed_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `reports`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Sets up change tracking on this connection. The Flows the DAOs return with createFlow rely
      // on it to learn about writes and re-run their queries.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Drops any FTS sync triggers before migrations run; none of the tables created above is an
      // FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected layout of each table and compares it with what TableInfo.read finds in
      // the open database, one table at a time in a fixed order. It returns at the first mismatch
      // with a message naming the table, its entity class and both layouts. Only when all eight
      // tables match does it report success.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsVideos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The TableInfo.Column arguments are name, declared type, NOT NULL, primary-key position
        // and default value. id is NOT NULL with position 1 because it is the only key column;
        // every other column gets 0. The default is null because the CREATE TABLE statements
        // declare none.
        _columnsVideos.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("channelTitle", TableInfo.Column("channelTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("duration", TableInfo.Column("duration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("viewCount", TableInfo.Column("viewCount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("likeCount", TableInfo.Column("likeCount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false marks seriesId as nullable, matching the column created without NOT NULL. Flipping
        // only one side makes validation of videos fail.
        _columnsVideos.put("seriesId", TableInfo.Column("seriesId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("appLikeCount", TableInfo.Column("appLikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("appCommentCount", TableInfo.Column("appCommentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("appShareCount", TableInfo.Column("appShareCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two empty sets are the expected foreign keys and indices, so a videos table that
        // gained an index or foreign key no longer matches.
        val _infoVideos: TableInfo = TableInfo("videos", _columnsVideos, mutableSetOf(), mutableSetOf())
        // Reads the column, foreign-key and index details of videos from the live connection.
        val _existingVideos: TableInfo = TableInfo.read(connection, "videos")
        // TableInfo equality compares the table name, columns, foreign keys and indices. A missing
        // column, a changed type or a changed nullability all fail here.
        if (!_infoVideos.equals(_existingVideos)) {
          // trimMargin strips everything up to each '|', giving a multi-line message with the
          // entity class, then the expected layout, then the layout found.
          return RoomOpenDelegate.ValidationResult(false, """videos(com.quavara.zereqa.data.local.VideoEntity).
          | Expected:
          |$_infoVideos
          | Found:
          |$_existingVideos""".trimMargin())
        }
        // watch_history follows the same pattern, but its single key column is videoId rather than
        // id.
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWatchHistory.put("videoId", TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("channelTitle", TableInfo.Column("channelTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Checked as REAL, matching the REAL columns created for lastPosition and totalDuration.
        _columnsWatchHistory.put("lastPosition", TableInfo.Column("lastPosition", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("totalDuration", TableInfo.Column("totalDuration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastWatched", TableInfo.Column("lastWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory, mutableSetOf(), mutableSetOf())
        val _existingWatchHistory: TableInfo = TableInfo.read(connection, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """watch_history(com.quavara.zereqa.data.local.WatchHistoryEntity).
          | Expected:
          |$_infoWatchHistory
          | Found:
          |$_existingWatchHistory""".trimMargin())
        }
        // saved_videos has one key column, videoId, and every column is NOT NULL.
        val _columnsSavedVideos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSavedVideos.put("videoId", TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedVideos.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedVideos.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedVideos.put("channelTitle", TableInfo.Column("channelTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedVideos.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoSavedVideos: TableInfo = TableInfo("saved_videos", _columnsSavedVideos, mutableSetOf(), mutableSetOf())
        val _existingSavedVideos: TableInfo = TableInfo.read(connection, "saved_videos")
        if (!_infoSavedVideos.equals(_existingSavedVideos)) {
          return RoomOpenDelegate.ValidationResult(false, """saved_videos(com.quavara.zereqa.data.local.SavedVideoEntity).
          | Expected:
          |$_infoSavedVideos
          | Found:
          |$_existingSavedVideos""".trimMargin())
        }
        val _columnsComments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsComments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("videoId", TableInfo.Column("videoId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("userDisplayName", TableInfo.Column("userDisplayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("likes", TableInfo.Column("likes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoComments: TableInfo = TableInfo("comments", _columnsComments, mutableSetOf(), mutableSetOf())
        val _existingComments: TableInfo = TableInfo.read(connection, "comments")
        if (!_infoComments.equals(_existingComments)) {
          return RoomOpenDelegate.ValidationResult(false, """comments(com.quavara.zereqa.data.local.CommentEntity).
          | Expected:
          |$_infoComments
          | Found:
          |$_existingComments""".trimMargin())
        }
        // commentId and videoId are checked only as NOT NULL text with key position 0, since the
        // table declares no links between rows.
        val _columnsCommentReplies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCommentReplies.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommentReplies.put("commentId", TableInfo.Column("commentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommentReplies.put("videoId", TableInfo.Column("videoId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommentReplies.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommentReplies.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoCommentReplies: TableInfo = TableInfo("comment_replies", _columnsCommentReplies, mutableSetOf(), mutableSetOf())
        val _existingCommentReplies: TableInfo = TableInfo.read(connection, "comment_replies")
        if (!_infoCommentReplies.equals(_existingCommentReplies)) {
          return RoomOpenDelegate.ValidationResult(false, """comment_replies(com.quavara.zereqa.data.local.CommentReplyEntity).
          | Expected:
          |$_infoCommentReplies
          | Found:
          |$_existingCommentReplies""".trimMargin())
        }
        // series_history is checked against SeriesEntity; it is the second table with a nullable
        // column.
        val _columnsSeriesHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSeriesHistory.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesHistory.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesHistory.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesHistory.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false matches the column created without NOT NULL. SeriesDao_Impl reads this column with
        // an isNull check for the same reason.
        _columnsSeriesHistory.put("lastWatchedEpisodeId", TableInfo.Column("lastWatchedEpisodeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoSeriesHistory: TableInfo = TableInfo("series_history", _columnsSeriesHistory, mutableSetOf(), mutableSetOf())
        val _existingSeriesHistory: TableInfo = TableInfo.read(connection, "series_history")
        if (!_infoSeriesHistory.equals(_existingSeriesHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """series_history(com.quavara.zereqa.data.local.SeriesEntity).
          | Expected:
          |$_infoSeriesHistory
          | Found:
          |$_existingSeriesHistory""".trimMargin())
        }
        // followed_channels has channelId at key position 1, matching FollowEntity's primary key.
        val _columnsFollowedChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowedChannels.put("channelId", TableInfo.Column("channelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowedChannels.put("channelTitle", TableInfo.Column("channelTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowedChannels.put("followedAt", TableInfo.Column("followedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoFollowedChannels: TableInfo = TableInfo("followed_channels", _columnsFollowedChannels, mutableSetOf(), mutableSetOf())
        val _existingFollowedChannels: TableInfo = TableInfo.read(connection, "followed_channels")
        if (!_infoFollowedChannels.equals(_existingFollowedChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """followed_channels(com.quavara.zereqa.data.local.FollowEntity).
          | Expected:
          |$_infoFollowedChannels
          | Found:
          |$_existingFollowedChannels""".trimMargin())
        }
        // reports is checked last. The order only decides which mismatch is reported when several
        // tables differ.
        val _columnsReports: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReports.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("targetId", TableInfo.Column("targetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReports.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoReports: TableInfo = TableInfo("reports", _columnsReports, mutableSetOf(), mutableSetOf())
        val _existingReports: TableInfo = TableInfo.read(connection, "reports")
        if (!_infoReports.equals(_existingReports)) {
          return RoomOpenDelegate.ValidationResult(false, """reports(com.quavara.zereqa.data.local.ReportEntity).
          | Expected:
          |$_infoReports
          | Found:
          |$_existingReports""".trimMargin())
        }
        // Reached only when all eight tables match; the message is null because there is nothing
        // to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists every table whose writes notify observers. Table names passed to createFlow in the DAOs,
   * such as followed_channels, reports and series_history, must be among them. The shadow-table
   * and view maps are empty because the schema has no FTS tables or views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "videos", "watch_history", "saved_videos", "comments", "comment_replies", "series_history", "followed_channels", "reports")
  }

  /**
   * Deletes all rows from every listed table but keeps the tables themselves and
   * room_master_table. The false argument tells Room the schema has no foreign keys, so
   * foreign-key enforcement is not switched off around the deletes.
   */
  public override fun clearAllTables() {
    super.performClear(false, "videos", "watch_history", "saved_videos", "comments", "comment_replies", "series_history", "followed_channels", "reports")
  }

  /**
   * Maps each DAO to the type converter classes it needs. The Follow, Report and Series DAOs
   * report empty lists because their fields are plain String and Long values.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(VideoDao::class, VideoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CommentDao::class, CommentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CommentReplyDao::class, CommentReplyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SeriesDao::class, SeriesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowDao::class, FollowDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReportDao::class, ReportDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so Room receives an empty spec set here and an empty
   * migration list below.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls share one instance.
   */
  public override fun videoDao(): VideoDao = _videoDao.value

  public override fun commentDao(): CommentDao = _commentDao.value

  public override fun commentReplyDao(): CommentReplyDao = _commentReplyDao.value

  public override fun seriesDao(): SeriesDao = _seriesDao.value

  public override fun followDao(): FollowDao = _followDao.value

  public override fun reportDao(): ReportDao = _reportDao.value

  /**
   * The hashes are compile-time constants, so the value written into room_master_table and the
   * value Room checks it against always come from the same place.
   */
  private companion object {
    // Room stores IDENTITY_HASH in room_master_table and compares it on every open.
    const val IDENTITY_HASH: String = "a7d04af2109c85647a72925147fcfe66"

    /**
     * When checking the stored hash on open, Room also accepts a value equal to LEGACY_HASH.
     */
    const val LEGACY_HASH: String = "71b9b91cd19a579c6616e5d2688cbf9c"
  }
}
