/*
 * Implements the reply DAO on Room's SQLite connection. Inserts go through one adapter built in
 * init. Inserts and deletes run via performSuspending as read-write transactions.
 * getRepliesForComment returns a Flow that createFlow re-runs whenever comment_replies changes.
 * Each emission is a new list of CommentReplyEntity rows for one commentId, oldest first.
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
public class CommentReplyDao_Impl(
  __db: RoomDatabase,
) : CommentReplyDao {
  private val __db: RoomDatabase

  /**
   * Its SQL is INSERT OR REPLACE, so an existing reply id is overwritten rather than rejected.
   */
  private val __insertAdapterOfCommentReplyEntity: EntityInsertAdapter<CommentReplyEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCommentReplyEntity = object : EntityInsertAdapter<CommentReplyEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `comment_replies` (`id`,`commentId`,`videoId`,`text`,`timestamp`) VALUES (?,?,?,?,?)"

      // Positions 1 to 5 match the column list in createQuery. The two must change together.
      protected override fun bind(statement: SQLiteStatement, entity: CommentReplyEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.commentId)
        statement.bindText(3, entity.videoId)
        statement.bindText(4, entity.text)
        statement.bindLong(5, entity.timestamp)
      }
    }
  }

  /**
   * The flags are isReadOnly = false and inTransaction = true, so the single insert commits or
   * rolls back on its own.
   */
  public override suspend fun insertReply(reply: CommentReplyEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCommentReplyEntity.insert(_connection, reply)
  }

  /**
   * Only comment_replies is watched. Changes to the comments table, such as deleting the parent
   * comment, do not trigger a new emission here.
   */
  public override fun getRepliesForComment(commentId: String): Flow<List<CommentReplyEntity>> {
    val _sql: String =
        "SELECT * FROM comment_replies WHERE commentId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("comment_replies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commentId)
        // Columns are resolved by name before stepping. A missing column throws instead of
        // producing rows.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<CommentReplyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommentReplyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCommentId: String
          _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
          val _tmpVideoId: String
          _tmpVideoId = _stmt.getText(_columnIndexOfVideoId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The argument order must match CommentReplyEntity's constructor: id, commentId,
          // videoId, text, timestamp.
          _item = CommentReplyEntity(_tmpId,_tmpCommentId,_tmpVideoId,_tmpText,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement whether mapping succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * use closes the statement after the single step. A replyId with no row deletes nothing.
   */
  public override suspend fun deleteReply(replyId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM comment_replies WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, replyId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty, since every field is plain text or integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
