/*
 * Implements the VideoDao interface over a Room database by running hand-written SQL against three
 * tables: videos, watch_history and saved_videos. Each call runs inside performSuspending, which
 * lends the block a connection. Reads pass it (true, false) for a read-only call with no
 * transaction, and writes pass (false, true) for a writable call in a transaction. Whole-entity
 * writes go through three insert adapters built once in init, while targeted updates and deletes
 * prepare their own statements. Reads prepare a statement, bind arguments in placeholder order,
 * look up column indexes by name, step through the rows to build entity objects, and close the
 * statement in a finally block.
 */
package com.quavara.zereqa.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * The class keeps the database handed to its constructor and builds the three insert adapters
 * once, so every method reuses the same adapters. The suppressed warnings cover the
 * underscore-prefixed local names used throughout. Each VideoDao method is answered only through
 * __db and those adapters; no other state is shared between calls, so the methods can be called in
 * any order except where one needs a row another writes, as updatePlaybackProgress needs a row
 * that markAsWatched created.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class VideoDao_Impl(
  __db: RoomDatabase,
) : VideoDao {
  /**
   * The constructor parameter has the same name as this field, so init must assign it through
   * this.__db; a plain __db = __db would assign the parameter to itself and leave the field unset.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertVideos, this adapter turns a VideoEntity into one
   * INSERT OR REPLACE into videos. On a uniqueness conflict SQLite deletes the old row before
   * inserting. Every stored column, including isLiked and the app counters, then takes the
   * incoming entity's value instead of keeping what the database held.
   */
  private val __insertAdapterOfVideoEntity: EntityInsertAdapter<VideoEntity>

  /**
   * Used only by markAsWatched. Because the statement is INSERT OR REPLACE, a new history entry
   * that conflicts with an existing row on a unique key replaces that row, which refreshes
   * lastPosition and lastWatched instead of failing.
   */
  private val __insertAdapterOfWatchHistoryEntity: EntityInsertAdapter<WatchHistoryEntity>

  /**
   * Used only by saveVideo; a repeated save that conflicts on a unique key overwrites the earlier
   * row, so savedAt moves to the new value.
   */
  private val __insertAdapterOfSavedVideoEntity: EntityInsertAdapter<SavedVideoEntity>
  /**
   * All four fields are vals with no initializer, so each must be assigned exactly once here
   * before the object can be used. The adapters never read __db, so the order of these assignments
   * does not matter.
   */
  init {
    this.__db = __db
    // Anonymous adapter whose two overrides must agree: createQuery fixes the column list, and
    // bind fills the placeholders in that same order.
    this.__insertAdapterOfVideoEntity = object : EntityInsertAdapter<VideoEntity>() {
      // Eighteen column names and eighteen placeholders, in the order bind uses. Adding or moving
      // a column means changing this list, the placeholder count and every bind index together, or
      // values land in the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `videos` (`id`,`title`,`description`,`thumbnailUrl`,`channelTitle`,`channelId`,`duration`,`viewCount`,`likeCount`,`category`,`contentType`,`seriesId`,`episodeNumber`,`isLiked`,`appLikeCount`,`appCommentCount`,`appShareCount`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // SQLite placeholder indexes start at 1, so index n here fills the nth column named in
      // createQuery, for example 1 goes to id and 18 goes to timestamp.
      protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
        // The eleven text fields from id through contentType are bound straight from non-null
        // entity properties, so no null check is needed for them.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.thumbnailUrl)
        statement.bindText(5, entity.channelTitle)
        statement.bindText(6, entity.channelId)
        statement.bindText(7, entity.duration)
        statement.bindText(8, entity.viewCount)
        statement.bindText(9, entity.likeCount)
        statement.bindText(10, entity.category)
        statement.bindText(11, entity.contentType)
        // seriesId is the only nullable field in this entity. A null is stored as SQL NULL, so a
        // standalone video gets NULL in column 12 and a series episode gets its series text. The
        // read paths test isNull before calling getText for this column.
        val _tmpSeriesId: String? = entity.seriesId
        if (_tmpSeriesId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSeriesId)
        }
        // The Int episode number is widened to Long for bindLong. Every Int fits in a Long, so no
        // value changes here, and reads narrow it back with toInt.
        statement.bindLong(13, entity.episodeNumber.toLong())
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // read paths treat any nonzero value as true.
        val _tmp: Int = if (entity.isLiked) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        // The three app counters and the timestamp are already Long, so they bind without
        // conversion. updateLikeStatus and the increment methods later change the stored counters
        // in place.
        statement.bindLong(15, entity.appLikeCount)
        statement.bindLong(16, entity.appCommentCount)
        statement.bindLong(17, entity.appShareCount)
        statement.bindLong(18, entity.timestamp)
      }
    }
    // Second adapter, for watch history, built with the same pattern of matching createQuery and
    // bind methods.
    this.__insertAdapterOfWatchHistoryEntity = object : EntityInsertAdapter<WatchHistoryEntity>() {
      // Seven columns and seven placeholders in the order used by bind; lastPosition and
      // totalDuration are stored as real numbers and the rest as text or integer.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `watch_history` (`videoId`,`title`,`thumbnailUrl`,`channelTitle`,`lastPosition`,`totalDuration`,`lastWatched`) VALUES (?,?,?,?,?,?,?)"

      // Indexes 1 through 7 follow the column list above, so videoId is 1 and lastWatched is 7.
      protected override fun bind(statement: SQLiteStatement, entity: WatchHistoryEntity) {
        statement.bindText(1, entity.videoId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.thumbnailUrl)
        statement.bindText(4, entity.channelTitle)
        // Float has no direct binder, so both playback numbers are widened to Double. Every Float
        // converts to Double exactly, so reading back with toFloat returns the same value; for
        // example 12.5f is stored as 12.5 and read back as 12.5f.
        statement.bindDouble(5, entity.lastPosition.toDouble())
        statement.bindDouble(6, entity.totalDuration.toDouble())
        // lastWatched is the Long that the recent-history filters compare against their threshold
        // and that getRecentlyWatched and deleteOldestHistory sort by.
        statement.bindLong(7, entity.lastWatched)
      }
    }
    // Third adapter, for saved videos, using the same pattern with five columns.
    this.__insertAdapterOfSavedVideoEntity = object : EntityInsertAdapter<SavedVideoEntity>() {
      // Five columns and five placeholders, matching the bind order below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `saved_videos` (`videoId`,`title`,`thumbnailUrl`,`channelTitle`,`savedAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SavedVideoEntity) {
        statement.bindText(1, entity.videoId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.thumbnailUrl)
        statement.bindText(4, entity.channelTitle)
        // savedAt is the only numeric column here; getSavedVideos orders by it with the newest
        // first.
        statement.bindLong(5, entity.savedAt)
      }
    }
  }

  /**
   * Passes the whole list to the adapter, which runs its insert once for each element. The
   * writable, in-transaction call means the batch commits together, and an exception part-way
   * through rolls back the rows already written. An empty list writes nothing.
   */
  public override suspend fun insertVideos(videos: List<VideoEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVideoEntity.insert(_connection, videos)
  }

  /**
   * Records one history entry through the history adapter. An existing row that conflicts on a
   * unique key is replaced, which updatePlaybackProgress relies on, since it only updates rows
   * that already exist.
   */
  public override suspend fun markAsWatched(history: WatchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchHistoryEntity.insert(_connection, history)
  }

  /**
   * Stores one saved-video row through its adapter. isVideoSaved and getSavedVideoById see the row
   * once this call returns.
   */
  public override suspend fun saveVideo(video: SavedVideoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedVideoEntity.insert(_connection, video)
  }

  /**
   * Returns every video in the given category except those with a history entry whose lastWatched
   * is greater than threshold; the order is random and there is no row limit. For example, with
   * threshold 1000, a video last watched at 1500 is left out, one watched at 900 is kept, and one
   * never watched is kept.
   */
  public override suspend fun getEligibleVideos(category: String, threshold: Long): List<VideoEntity> {
    // trimMargin removes everything up to and including each line's leading bar, leaving plain SQL
    // with a blank first line that SQLite ignores. Edits to the query must keep a bar at the start
    // of every line.
    val _sql: String = """
        |
        |        SELECT * FROM videos 
        |        WHERE category = ? 
        |        AND id NOT IN (SELECT videoId FROM watch_history WHERE lastWatched > ?) 
        |        ORDER BY RANDOM()
        |    
        """.trimMargin()
    // Read-only call with no transaction. The lambda's last expression, the list, becomes the
    // method's return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when binding, a column lookup or row
      // mapping throws, so the connection is returned without an open statement.
      try {
        // Placeholders are filled in the order they appear in the SQL: category is the first
        // question mark and threshold is the second, inside the subquery.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, category)
        _argIndex = 2
        _stmt.bindLong(_argIndex, threshold)
        // Indexes are looked up by name in the SELECT * result, so the mapping does not depend on
        // the table's column order. A renamed or missing column makes this throw before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Rows are collected into a fresh list, so a query that matches nothing returns an empty
        // list, not null.
        val _result: MutableList<VideoEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, so the loop body runs
        // once for each matching video.
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          // Non-null String columns are read with getText and no isNull check, matching the
          // non-null properties of VideoEntity.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          // Mirrors the null handling in the insert adapter: a NULL seriesId becomes Kotlin null,
          // and only a non-NULL value is read as text.
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          // The stored integer comes back as Long and is narrowed with toInt. Values inside Int
          // range come back unchanged, while values outside it keep only their low 32 bits.
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          // Reverses the 1/0 encoding used by bind: 1 becomes true, 0 becomes false, and any other
          // nonzero value also becomes true.
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Arguments are positional, so their order must match the VideoEntity constructor. The
          // same eighteen-value mapping is repeated in every method that returns VideoEntity, and
          // a change to the entity has to be made in each copy.
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one video by id. LIMIT 1 together with a single step means at most one row is read,
   * and null is returned when no row matches.
   */
  public override suspend fun getVideoById(id: String): VideoEntity? {
    val _sql: String = "SELECT * FROM videos WHERE id = ? LIMIT 1"
    // Read-only, non-transactional call, like every query method below.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: VideoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Builds the entity with the same positional order used by the list queries.
          _result = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all videos in one category with the largest timestamp first; rows that share a
   * timestamp come back in an unspecified order. Unlike getEligibleVideos, watch history is not
   * consulted.
   */
  public override suspend fun getVideosByCategory(category: String): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos WHERE category = ? ORDER BY timestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The category string is compared for equality in SQL, so it must match the stored value
        // as written.
        _stmt.bindText(_argIndex, category)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // No LIMIT is applied, so the list holds every matching row.
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the home feed from videos whose category is 'trending drama' or whose contentType is
   * 'SERIES', drops those with a history entry newer than threshold, shuffles them and returns at
   * most 60. A video matching both conditions appears once, since each row is tested as a whole.
   */
  public override suspend fun getHomeFeedVideos(threshold: Long): List<VideoEntity> {
    // The two string literals are written into the SQL rather than bound, so only the threshold
    // takes a placeholder. The OR sits in parentheses so that the history filter applies to both
    // branches; without them AND would bind tighter and unwatched filtering would apply only to
    // the series branch.
    val _sql: String = """
        |
        |        SELECT * FROM videos 
        |        WHERE (category = 'trending drama' OR contentType = 'SERIES')
        |        AND id NOT IN (SELECT videoId FROM watch_history WHERE lastWatched > ?) 
        |        ORDER BY RANDOM()
        |        LIMIT 60
        |    
        """.trimMargin()
    // Read-only, non-transactional call whose list result is returned directly.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // threshold is the only bound argument and fills the placeholder inside the NOT IN
        // subquery.
        _stmt.bindLong(_argIndex, threshold)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Fewer than 60 eligible rows simply yields a shorter list, and none yields an empty list.
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one saved-video row by its videoId, or null when it is not saved; isVideoSaved answers
   * the same question without building the object.
   */
  public override suspend fun getSavedVideoById(id: String): SavedVideoEntity? {
    val _sql: String = "SELECT * FROM saved_videos WHERE videoId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Only the five saved_videos columns are resolved, matching the SavedVideoEntity
        // constructor order used below.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _result: SavedVideoEntity?
        if (_stmt.step()) {
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          // Positional arguments in SavedVideoEntity order: videoId, title, thumbnailUrl,
          // channelTitle, savedAt.
          _result = SavedVideoEntity(_tmpVideoId,_tmpTitle,_tmpThumbnailUrl,_tmpChannelTitle,_tmpSavedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the history row for one video, or null if the video has no history entry.
   */
  public override suspend fun getHistoryVideoById(id: String): WatchHistoryEntity? {
    val _sql: String = "SELECT * FROM watch_history WHERE videoId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfTotalDuration: Int = getColumnIndexOrThrow(_stmt, "totalDuration")
        val _columnIndexOfLastWatched: Int = getColumnIndexOrThrow(_stmt, "lastWatched")
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpLastPosition: Float
          // Both playback values were stored as doubles widened from Float, so narrowing back with
          // toFloat restores the original values.
          _tmpLastPosition = _stmt.getDouble(_columnIndexOfLastPosition).toFloat()
          val _tmpTotalDuration: Float
          _tmpTotalDuration = _stmt.getDouble(_columnIndexOfTotalDuration).toFloat()
          val _tmpLastWatched: Long
          _tmpLastWatched = _stmt.getLong(_columnIndexOfLastWatched)
          // Positional arguments follow WatchHistoryEntity order, the same order the history
          // insert adapter binds.
          _result = WatchHistoryEntity(_tmpVideoId,_tmpTitle,_tmpThumbnailUrl,_tmpChannelTitle,_tmpLastPosition,_tmpTotalDuration,_tmpLastWatched)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most 50 history rows, the most recently watched first. deleteOldestHistory keeps
   * the same 50 newest timestamps, so the two agree on which rows matter.
   */
  public override suspend fun getRecentlyWatched(): List<WatchHistoryEntity> {
    val _sql: String = "SELECT * FROM watch_history ORDER BY lastWatched DESC LIMIT 50"
    // No arguments are bound because the query has no placeholders.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfTotalDuration: Int = getColumnIndexOrThrow(_stmt, "totalDuration")
        val _columnIndexOfLastWatched: Int = getColumnIndexOrThrow(_stmt, "lastWatched")
        // An empty history table returns an empty list.
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpLastPosition: Float
          _tmpLastPosition = _stmt.getDouble(_columnIndexOfLastPosition).toFloat()
          val _tmpTotalDuration: Float
          _tmpTotalDuration = _stmt.getDouble(_columnIndexOfTotalDuration).toFloat()
          val _tmpLastWatched: Long
          _tmpLastWatched = _stmt.getLong(_columnIndexOfLastWatched)
          _item = WatchHistoryEntity(_tmpVideoId,_tmpTitle,_tmpThumbnailUrl,_tmpChannelTitle,_tmpLastPosition,_tmpTotalDuration,_tmpLastWatched)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every saved video, the most recently saved first, with no limit.
   */
  public override suspend fun getSavedVideos(): List<SavedVideoEntity> {
    val _sql: String = "SELECT * FROM saved_videos ORDER BY savedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _result: MutableList<SavedVideoEntity> = mutableListOf()
        // One SavedVideoEntity is built for each row, in the order SQLite returns them.
        while (_stmt.step()) {
          val _item: SavedVideoEntity
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _item = SavedVideoEntity(_tmpVideoId,_tmpTitle,_tmpThumbnailUrl,_tmpChannelTitle,_tmpSavedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports whether any saved_videos row has this videoId. EXISTS always yields exactly one row
   * holding 1 or 0, so column 0 is read without a name lookup.
   */
  public override suspend fun isVideoSaved(videoId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM saved_videos WHERE videoId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        val _result: Boolean
        // The else branch returns false if no row comes back at all; for an EXISTS query, the
        // value in the single row decides the answer.
        if (_stmt.step()) {
          val _tmp: Int
          // 1 becomes true and 0 becomes false, the same integer-to-boolean rule used for isLiked.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every episode of one series in ascending episode order. Rows with a NULL seriesId never
   * match an equality test, so standalone videos are never returned.
   */
  public override suspend fun getVideosBySeries(seriesId: String): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos WHERE seriesId = ? ORDER BY episodeNumber ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // seriesId is bound as text and compared with equality.
        _stmt.bindText(_argIndex, seriesId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<VideoEntity> = mutableListOf()
        // Each row becomes one VideoEntity; episodes that share a number come back in an
        // unspecified order relative to each other.
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the saved playback position. Null means either that the video has no history row
   * or that its lastPosition is NULL, and callers cannot tell these apart. A stored 0.0 returns
   * 0f, not null.
   */
  public override suspend fun getPlaybackProgress(videoId: String): Float? {
    // Selecting a single column lets the result be read at index 0 with no name lookup.
    val _sql: String = "SELECT lastPosition FROM watch_history WHERE videoId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        val _result: Float?
        if (_stmt.step()) {
          val _tmp: Float?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // The stored double is narrowed back to the Float that was saved.
            _tmp = _stmt.getDouble(0).toFloat()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the most recently watched history row among all episodes of a series, by joining history
   * rows to videos with that seriesId. For example, if episodes 2 and 4 were watched at 700 and
   * 900, the row for episode 4 is returned. A history row whose video is no longer in videos drops
   * out of the inner join.
   */
  public override suspend fun getLastWatchedHistoryForSeries(seriesId: String): WatchHistoryEntity? {
    // h.* limits the result to the history table's columns, so the names resolved below are never
    // mixed up with same-named columns from videos such as title and thumbnailUrl.
    val _sql: String = """
        |
        |        SELECT h.* FROM watch_history h
        |        INNER JOIN videos v ON h.videoId = v.id
        |        WHERE v.seriesId = ?
        |        ORDER BY h.lastWatched DESC LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // seriesId fills the single placeholder in the WHERE clause on the joined videos table.
        _stmt.bindText(_argIndex, seriesId)
        // Column lookups use the unqualified names, which works because the h.* projection returns
        // only watch_history columns.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfTotalDuration: Int = getColumnIndexOrThrow(_stmt, "totalDuration")
        val _columnIndexOfLastWatched: Int = getColumnIndexOrThrow(_stmt, "lastWatched")
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpLastPosition: Float
          _tmpLastPosition = _stmt.getDouble(_columnIndexOfLastPosition).toFloat()
          val _tmpTotalDuration: Float
          _tmpTotalDuration = _stmt.getDouble(_columnIndexOfTotalDuration).toFloat()
          val _tmpLastWatched: Long
          _tmpLastWatched = _stmt.getLong(_columnIndexOfLastWatched)
          _result = WatchHistoryEntity(_tmpVideoId,_tmpTitle,_tmpThumbnailUrl,_tmpChannelTitle,_tmpLastPosition,_tmpTotalDuration,_tmpLastWatched)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the episode of the same series with the smallest number strictly greater than
   * currentEpisode, so gaps are skipped. With episodes 1, 2, 5 and 6 and currentEpisode 2, episode
   * 5 is returned; with currentEpisode 6 the result is null.
   */
  public override suspend fun getNextEpisode(seriesId: String, currentEpisode: Int): VideoEntity? {
    val _sql: String = "SELECT * FROM videos WHERE seriesId = ? AND episodeNumber > ? ORDER BY episodeNumber ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The first placeholder takes the series id and the second takes the current episode
        // number, widened to Long.
        _stmt.bindText(_argIndex, seriesId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, currentEpisode.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: VideoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the id of every video, in whatever order SQLite scans the table.
   */
  public override suspend fun getAllVideoIds(): List<String> {
    val _sql: String = "SELECT id FROM videos"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only id, so column 0 is read directly as text.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest videos by timestamp, up to limit rows. The limit is a bound parameter: 0
   * gives an empty list, and in SQLite a negative LIMIT means no limit, so every row is returned.
   */
  public override suspend fun getLatestVideos(limit: Int): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is the only placeholder and is widened from Int to Long.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // A table with fewer rows than limit returns them all.
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ranks videos by viewCount, which is stored as text, so the CAST makes the sort numeric. With
   * "900" and "1200", a text sort would put "900" first, while the numeric sort puts 1200 first.
   * CAST keeps only a leading integer, so "1.2M" sorts as 1, and text with no leading digits sorts
   * as 0.
   */
  public override suspend fun getPopularVideos(limit: Int): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos ORDER BY CAST(viewCount AS INTEGER) DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // As in getLatestVideos, limit fills the LIMIT placeholder, and a negative value removes
        // the cap.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          // viewCount is still read back as text; the CAST in the query affects only the ordering,
          // not the value returned.
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks up to limit videos in random order from the whole table. Unlike getEligibleVideos, it
   * applies no category or watch-history filter, so recently watched videos can appear.
   */
  public override suspend fun getRecommendedVideos(limit: Int): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos ORDER BY RANDOM() LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit fills the single placeholder, with the same LIMIT rules as the other capped
        // queries.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest videos whose contentType equals the literal 'SERIES', up to limit rows;
   * other content types never appear.
   */
  public override suspend fun getAllSeriesVideos(limit: Int): List<VideoEntity> {
    val _sql: String = "SELECT * FROM videos WHERE contentType = 'SERIES' ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only limit is bound, because the contentType value is written into the SQL.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfAppLikeCount: Int = getColumnIndexOrThrow(_stmt, "appLikeCount")
        val _columnIndexOfAppCommentCount: Int = getColumnIndexOrThrow(_stmt, "appCommentCount")
        val _columnIndexOfAppShareCount: Int = getColumnIndexOrThrow(_stmt, "appShareCount")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<VideoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpViewCount: String
          _tmpViewCount = _stmt.getText(_columnIndexOfViewCount)
          val _tmpLikeCount: String
          _tmpLikeCount = _stmt.getText(_columnIndexOfLikeCount)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpSeriesId: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeriesId = null
          } else {
            _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
          }
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpAppLikeCount: Long
          _tmpAppLikeCount = _stmt.getLong(_columnIndexOfAppLikeCount)
          val _tmpAppCommentCount: Long
          _tmpAppCommentCount = _stmt.getLong(_columnIndexOfAppCommentCount)
          val _tmpAppShareCount: Long
          _tmpAppShareCount = _stmt.getLong(_columnIndexOfAppShareCount)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = VideoEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpChannelTitle,_tmpChannelId,_tmpDuration,_tmpViewCount,_tmpLikeCount,_tmpCategory,_tmpContentType,_tmpSeriesId,_tmpEpisodeNumber,_tmpIsLiked,_tmpAppLikeCount,_tmpAppCommentCount,_tmpAppShareCount,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the saved-video row for videoId. A video that is not saved matches no row, so the call
   * changes nothing and does not fail. use closes the statement when the block ends, even if step
   * throws.
   */
  public override suspend fun unsaveVideo(videoId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM saved_videos WHERE videoId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // videoId fills the only placeholder; step runs the DELETE once.
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * Keeps the history rows whose lastWatched is among the 50 largest values and deletes the rest.
   * Rows that share a kept timestamp all survive, so if 60 rows all have lastWatched 500, none is
   * deleted. With fewer than 50 rows, nothing is removed.
   */
  public override suspend fun deleteOldestHistory(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_history WHERE lastWatched NOT IN (SELECT lastWatched FROM watch_history ORDER BY lastWatched DESC LIMIT 50)"
    // The statement takes no arguments, so it is prepared and stepped once.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Deletes every row in videos only. The statement names no other table, so watch_history and
   * saved_videos rows stay.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM videos"
    // A single step runs the DELETE for the whole table.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Sets the liked flag and adds delta to appLikeCount in one UPDATE for the video with this id.
   * For example, with appLikeCount 10, isLiked false and delta -1, the row ends with count 9 and
   * isLiked stored as 0. An unknown id updates no row.
   */
  public override suspend fun updateLikeStatus(
    videoId: String,
    isLiked: Boolean,
    delta: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE videos SET isLiked = ?, appLikeCount = appLikeCount + ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Uses the same 1/0 encoding as the insert adapter, so reads decode the flag consistently.
      val _tmp: Int = if (isLiked) 1 else 0
      // Placeholders in SQL order: isLiked first, then delta, then videoId in the WHERE clause.
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, delta.toLong())
      _argIndex = 3
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * Adds 1 to appCommentCount inside SQLite, so the new value does not depend on a copy the caller
   * may hold. An unknown id matches no row and changes nothing.
   */
  public override suspend fun incrementCommentCount(videoId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE videos SET appCommentCount = appCommentCount + 1 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * Adds 1 to appShareCount for the given id in the same single-statement way as
   * incrementCommentCount.
   */
  public override suspend fun incrementShareCount(videoId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE videos SET appShareCount = appShareCount + 1 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * viewCount is text, so it is CAST to INTEGER before adding 1; for example "41" becomes 42. The
   * CAST keeps only a leading integer, so "1.2M" becomes 2, and text with no leading digits
   * becomes 1.
   */
  public override suspend fun incrementViewCount(videoId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE videos SET viewCount = CAST(viewCount AS INTEGER) + 1 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * Updates position, duration and lastWatched only on an existing history row for videoId. It
   * never inserts, so markAsWatched must create the row first; otherwise nothing is saved.
   */
  public override suspend fun updatePlaybackProgress(
    videoId: String,
    position: Float,
    duration: Float,
    timestamp: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE watch_history SET lastPosition = ?, totalDuration = ?, lastWatched = ? WHERE videoId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Floats are widened to Double to match how the history adapter stores these columns, so
      // getPlaybackProgress and the history reads narrow them back unchanged.
      _stmt.bindDouble(_argIndex, position.toDouble())
      _argIndex = 2
      _stmt.bindDouble(_argIndex, duration.toDouble())
      _argIndex = 3
      // The new timestamp moves the row within getRecentlyWatched order and decides whether it
      // passes the threshold filters in getEligibleVideos and getHomeFeedVideos.
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 4
      // videoId is the fourth placeholder, in the WHERE clause, after the three SET values.
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * Deletes one video row by id. The SQL names only videos, and an unknown id deletes nothing.
   */
  public override suspend fun deleteVideo(videoId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM videos WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, videoId)
      _stmt.step()
    }
  }

  /**
   * The companion's getRequiredConverters returns an empty list: every column maps to a built-in
   * SQLite type, stored as text, integer, real or NULL in the code above, so no custom converter
   * class is needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
