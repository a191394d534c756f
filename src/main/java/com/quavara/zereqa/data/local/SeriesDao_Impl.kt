/*
 * Implements SeriesDao on Room's SQLite connection API for series_history. The constructor builds
 * an insert adapter that binds all seven columns into an INSERT OR REPLACE, writing NULL when
 * lastWatchedEpisodeId is absent. Insert, delete and the last-episode update run through
 * performSuspending in a write transaction. getSeriesById is a one-shot read. getAllSeries returns
 * a Flow that re-runs after every write to series_history, including updateLastWatchedEpisode.
 * Both readers map rows the same way and check the nullable column before reading it.
 */
package com.quavara.zereqa.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SeriesDao_Impl(
  __db: RoomDatabase,
) : SeriesDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSeriesEntity: EntityInsertAdapter<SeriesEntity>
  init {
    this.__db = __db
    // Positions 1 to 7 follow the column list in createQuery. Because title and description are
    // both TEXT, swapping their bindings would store each in the other's column without any error.
    this.__insertAdapterOfSeriesEntity = object : EntityInsertAdapter<SeriesEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `series_history` (`id`,`title`,`description`,`thumbnailUrl`,`category`,`lastWatchedEpisodeId`,`timestamp`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SeriesEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.thumbnailUrl)
        statement.bindText(5, entity.category)
        // bindText takes a non-null String, so a null lastWatchedEpisodeId is bound with bindNull
        // instead.
        val _tmpLastWatchedEpisodeId: String? = entity.lastWatchedEpisodeId
        if (_tmpLastWatchedEpisodeId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastWatchedEpisodeId)
        }
        statement.bindLong(7, entity.timestamp)
      }
    }
  }

  /**
   * OR REPLACE removes the existing row with the same id and inserts the new one. Inserting a
   * series with lastWatchedEpisodeId = null therefore clears any episode recorded earlier.
   */
  public override suspend fun insertSeries(series: SeriesEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSeriesEntity.insert(_connection, series)
  }

  /**
   * Runs read-only and outside a transaction, returning the single matching row or null.
   */
  public override suspend fun getSeriesById(id: String): SeriesEntity? {
    val _sql: String = "SELECT * FROM series_history WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column indexes are looked up before stepping, so a missing column throws even when no
        // row matches the id.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastWatchedEpisodeId: Int = getColumnIndexOrThrow(_stmt,
            "lastWatchedEpisodeId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // One step reads at most one row. If the id is unknown, step returns false and the result
        // stays null.
        val _result: SeriesEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          // isNull is checked first so that a NULL column maps to a Kotlin null.
          val _tmpLastWatchedEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfLastWatchedEpisodeId)) {
            _tmpLastWatchedEpisodeId = null
          } else {
            _tmpLastWatchedEpisodeId = _stmt.getText(_columnIndexOfLastWatchedEpisodeId)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = SeriesEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpCategory,_tmpLastWatchedEpisodeId,_tmpTimestamp)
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
   * The Flow runs this query when it is collected and again after each write to series_history
   * made through this database.
   */
  public override fun getAllSeries(): Flow<List<SeriesEntity>> {
    val _sql: String = "SELECT * FROM series_history ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("series_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastWatchedEpisodeId: Int = getColumnIndexOrThrow(_stmt,
            "lastWatchedEpisodeId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Rows are added in query order, newest timestamp first; an empty table emits an empty
        // list.
        val _result: MutableList<SeriesEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SeriesEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpThumbnailUrl: String
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpLastWatchedEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfLastWatchedEpisodeId)) {
            _tmpLastWatchedEpisodeId = null
          } else {
            _tmpLastWatchedEpisodeId = _stmt.getText(_columnIndexOfLastWatchedEpisodeId)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SeriesEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpThumbnailUrl,_tmpCategory,_tmpLastWatchedEpisodeId,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by primary key, so at most one row goes; an unknown seriesId changes nothing.
   */
  public override suspend fun deleteSeries(seriesId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM series_history WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, seriesId)
      _stmt.step()
    }
  }

  /**
   * Placeholders are bound in the order they appear in the SQL: the SET value first, then the
   * WHERE id. For seriesId "s1" and videoId "v9", position 1 gets "v9" and position 2 gets "s1".
   * Binding them the other way round would look for a row whose id is "v9".
   */
  public override suspend fun updateLastWatchedEpisode(seriesId: String, videoId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE series_history SET lastWatchedEpisodeId = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, videoId)
      _argIndex = 2
      _stmt.bindText(_argIndex, seriesId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are needed: every field is a String, a nullable String or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
