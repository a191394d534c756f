/*
 * Implements FollowDao on Room's SQLite connection API for the followed_channels table. The
 * constructor builds one insert adapter that binds a FollowEntity's three fields into an INSERT OR
 * REPLACE. Following a channel twice therefore keeps one row, with the newer title and time.
 * Writes run through performSuspending as write transactions. Reads are Flows from createFlow that
 * re-run their query whenever followed_channels is written through this database.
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
public class FollowDao_Impl(
  __db: RoomDatabase,
) : FollowDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFollowEntity: EntityInsertAdapter<FollowEntity>
  init {
    this.__db = __db
    // Positions 1 to 3 match the column list in createQuery: channelId, channelTitle, followedAt.
    // Because all three are non-null, no bindNull branch is needed.
    this.__insertAdapterOfFollowEntity = object : EntityInsertAdapter<FollowEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `followed_channels` (`channelId`,`channelTitle`,`followedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FollowEntity) {
        statement.bindText(1, entity.channelId)
        statement.bindText(2, entity.channelTitle)
        statement.bindLong(3, entity.followedAt)
      }
    }
  }

  public override suspend fun follow(follow: FollowEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfFollowEntity.insert(_connection, follow)
  }

  /**
   * Deletes by primary key, so at most one row goes. Unfollowing a channel that is not followed
   * changes nothing.
   */
  public override suspend fun unfollow(channelId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM followed_channels WHERE channelId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, channelId)
      _stmt.step()
    }
  }

  /**
   * Emits the current answer when collected and again after every write to followed_channels.
   * Collectors therefore see the new value right after a follow or unfollow.
   */
  public override fun isFollowing(channelId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM followed_channels WHERE channelId = ?)"
    return createFlow(__db, false, arrayOf("followed_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _result: Boolean
        // SELECT EXISTS always returns one row holding 1 or 0. The value is read as a Long,
        // narrowed to Int and compared with zero, so 1 gives true and 0 gives false. The else
        // branch yields false if no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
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
   * Newest follow first. Each run rebuilds the whole list, and an empty table emits an empty list.
   */
  public override fun getAllFollowedChannels(): Flow<List<FollowEntity>> {
    val _sql: String = "SELECT * FROM followed_channels ORDER BY followedAt DESC"
    return createFlow(__db, false, arrayOf("followed_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name, so the column order of SELECT * does not matter; a
        // missing column throws instead of reading the wrong field.
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelTitle: Int = getColumnIndexOrThrow(_stmt, "channelTitle")
        val _columnIndexOfFollowedAt: Int = getColumnIndexOrThrow(_stmt, "followedAt")
        val _result: MutableList<FollowEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FollowEntity
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelTitle: String
          _tmpChannelTitle = _stmt.getText(_columnIndexOfChannelTitle)
          val _tmpFollowedAt: Long
          _tmpFollowedAt = _stmt.getLong(_columnIndexOfFollowedAt)
          _item = FollowEntity(_tmpChannelId,_tmpChannelTitle,_tmpFollowedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: channelId and channelTitle are bound as text and followedAt
     * as a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
