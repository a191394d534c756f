/*
 * Implements ReportDao on Room's SQLite connection API for the reports table. One insert adapter,
 * built in the constructor, turns a ReportEntity into an INSERT OR REPLACE with five bound values,
 * so a report with an existing id is overwritten. Single and batch inserts both run through
 * performSuspending as write transactions. getAllReports returns a Flow that re-runs its query
 * whenever the reports table is written.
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
public class ReportDao_Impl(
  __db: RoomDatabase,
) : ReportDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReportEntity: EntityInsertAdapter<ReportEntity>
  init {
    this.__db = __db
    // Bind positions 1 to 5 follow the column list in createQuery: id, targetId, type, reason,
    // timestamp. Every field is non-null, so no bindNull branch is needed.
    this.__insertAdapterOfReportEntity = object : EntityInsertAdapter<ReportEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `reports` (`id`,`targetId`,`type`,`reason`,`timestamp`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReportEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.targetId)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.reason)
        statement.bindLong(5, entity.timestamp)
      }
    }
  }

  public override suspend fun insertReport(report: ReportEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReportEntity.insert(_connection, report)
  }

  /**
   * The whole list is written inside one transaction, so an exception on any row also rolls back
   * the earlier rows of the same call. An empty list writes nothing.
   */
  public override suspend fun insertReports(reports: List<ReportEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReportEntity.insert(_connection, reports)
  }

  public override fun getAllReports(): Flow<List<ReportEntity>> {
    val _sql: String = "SELECT * FROM reports ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("reports")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by column name on each run, so the column order of SELECT * does not
        // matter; a missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<ReportEntity> = mutableListOf()
        // Each row becomes one ReportEntity in query order, newest timestamp first; an empty table
        // emits an empty list.
        while (_stmt.step()) {
          val _item: ReportEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTargetId: String
          _tmpTargetId = _stmt.getText(_columnIndexOfTargetId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = ReportEntity(_tmpId,_tmpTargetId,_tmpType,_tmpReason,_tmpTimestamp)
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
     * No type converters are needed because every field is a String or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
