/*
 * Implements the comment DAO on Room's SQLite connection. Both insert methods share one insert
 * adapter built in init. Each write runs through performSuspending as a read-write transaction.
 * The two reads return Flows built by createFlow, which rerun the query and emit a fresh list
 * whenever Room marks the comments table as changed. Every read maps rows into CommentEntity by
 * column name, newest first.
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
public class CommentDao_Impl(
  __db: RoomDatabase,
) : CommentDao {
  private val __db: RoomDatabase

  /**
   * Built once and reused by both insert methods. Its SQL is INSERT OR REPLACE, so inserting a
   * comment whose id already exists overwrites the whole row, including its current likes count.
   */
  private val __insertAdapterOfCommentEntity: EntityInsertAdapter<CommentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCommentEntity = object : EntityInsertAdapter<CommentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `comments` (`id`,`videoId`,`text`,`userDisplayName`,`likes`,`timestamp`) VALUES (?,?,?,?,?,?)"

      // Bind positions 1 to 6 must follow the column order in createQuery. Reordering one side
      // without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CommentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.videoId)
        statement.bindText(3, entity.text)
        statement.bindText(4, entity.userDisplayName)
        statement.bindLong(5, entity.likes.toLong())
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  /**
   * The flags passed to performSuspending are isReadOnly = false and inTransaction = true, so the
   * single insert runs as a write inside its own transaction.
   */
  public override suspend fun insertComment(comment: CommentEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCommentEntity.insert(_connection, comment)
  }

  /**
   * The whole list is inserted inside one transaction. If any row throws, none of the list is
   * committed. An empty list writes nothing.
   */
  public override suspend fun insertComments(comments: List<CommentEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCommentEntity.insert(_connection, comments)
  }

  /**
   * Table name "comments" is what createFlow watches. Any write to that table makes it re-run this
   * query and emit a new list for the same videoId.
   */
  public override fun getCommentsForVideo(videoId: String): Flow<List<CommentEntity>> {
    val _sql: String = "SELECT * FROM comments WHERE videoId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("comments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, videoId)
        // Indices are looked up by name once, before stepping rows. A missing column throws here
        // rather than returning a partial list.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfUserDisplayName: Int = getColumnIndexOrThrow(_stmt, "userDisplayName")
        val _columnIndexOfLikes: Int = getColumnIndexOrThrow(_stmt, "likes")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CommentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpUserDisplayName: String
          _tmpUserDisplayName = _stmt.getText(_columnIndexOfUserDisplayName)
          val _tmpLikes: Int
          // Likes are stored as a SQLite integer, read as Long and narrowed back to Int.
          _tmpLikes = _stmt.getLong(_columnIndexOfLikes).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = CommentEntity(_tmpId,_tmpVideoId,_tmpText,_tmpUserDisplayName,_tmpLikes,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * The mapping matches getCommentsForVideo but has no WHERE clause. It returns every comment
   * across all videos, newest first, and re-emits on any change to comments.
   */
  public override fun getAllCommentsForModeration(): Flow<List<CommentEntity>> {
    val _sql: String = "SELECT * FROM comments ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("comments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfUserDisplayName: Int = getColumnIndexOrThrow(_stmt, "userDisplayName")
        val _columnIndexOfLikes: Int = getColumnIndexOrThrow(_stmt, "likes")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CommentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpUserDisplayName: String
          _tmpUserDisplayName = _stmt.getText(_columnIndexOfUserDisplayName)
          val _tmpLikes: Int
          _tmpLikes = _stmt.getLong(_columnIndexOfLikes).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = CommentEntity(_tmpId,_tmpVideoId,_tmpText,_tmpUserDisplayName,_tmpLikes,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The increment happens inside the UPDATE statement, so no read-then-write of likes is needed.
   * An unknown id matches no row and changes nothing, without an error.
   */
  public override suspend fun likeComment(commentId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE comments SET likes = likes + 1 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, commentId)
      _stmt.step()
    }
  }

  /**
   * Only the comments row is deleted. Rows in comment_replies with this commentId are not touched
   * by this statement. An unknown id is a no-op.
   */
  public override suspend fun deleteComment(commentId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM comments WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, commentId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column is stored directly as text or integer, with no type converter
     * involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
