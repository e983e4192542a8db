/*
 * Stores and reads panic alert rows in the `panic_status` table through Room for the
 * `PanicStatusDao` contract. Writes go through one shared insert adapter or a prepared UPDATE, and
 * each runs inside a write transaction via `performSuspending`. Reads come back as a `Flow` that
 * re-runs the SELECT whenever Room reports a change to `panic_status`. Each query row is mapped by
 * hand into a `PanicAlertEntity`, with column positions looked up by name first.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ClassName", "NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "REMOVAL")
public class PanicStatusDao_Impl(
  __db: RoomDatabase,
) : PanicStatusDao {
  /**
   * Database handle passed to every transaction and flow helper below; the class keeps no other
   * state.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfPanicAlertEntity: EntityInsertAdapter<PanicAlertEntity>
  init {
    this.__db = __db
    // Built once in `init` and reused by both insert methods. INSERT OR REPLACE means a row whose
    // key clashes with an existing row overwrites that row instead of failing.
    this.__insertAdapterOfPanicAlertEntity = object : EntityInsertAdapter<PanicAlertEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `panic_status` (`alertId`,`origin`,`severity`,`duressCodeFlag`,`streamingFeedActive`,`lat`,`lng`,`triggeredAt`,`status`,`notes`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers 1 to 10 follow the column list in `createQuery` in order. Reordering
      // either the list or the binds without the other silently stores values in the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: PanicAlertEntity) {
        statement.bindText(1, entity.alertId)
        statement.bindText(2, entity.origin)
        statement.bindText(3, entity.severity)
        // SQLite has no boolean type, so flags are stored as 1 or 0. The read path turns any
        // nonzero value back into true.
        val _tmp: Int = if (entity.duressCodeFlag) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.streamingFeedActive) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.lat)
        statement.bindDouble(7, entity.lng)
        statement.bindText(8, entity.triggeredAt)
        statement.bindText(9, entity.status)
        statement.bindText(10, entity.notes)
      }
    }
  }

  public override suspend fun insertPanicAlert(alert: PanicAlertEntity) {
    // The arguments ask for a writable connection and a transaction, so the insert commits as one
    // unit.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPanicAlertEntity.insert(_connection, alert)
    }
  }

  public override suspend fun insertAll(alerts: List<PanicAlertEntity>) {
    // Because the whole list goes through one transaction, either every alert is written or none
    // are if a bind or insert throws.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPanicAlertEntity.insert(_connection, alerts)
    }
  }

  public override fun getAllPanicAlerts(): Flow<List<PanicAlertEntity>> {
    // `triggeredAt` is text, so DESC compares strings character by character. The order matches
    // time order only if every timestamp shares one fixed-width format.
    val _sql: String = "SELECT * FROM panic_status ORDER BY triggeredAt DESC"
    // Observes only `panic_status`. Each emission is a fresh list, and an empty table yields an
    // empty list rather than no emission.
    return createFlow(__db, false, arrayOf("panic_status")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once, before the loop. A missing column throws here instead
        // of reading a wrong position.
        val _columnIndexOfAlertId: Int = getColumnIndexOrThrow(_stmt, "alertId")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfSeverity: Int = getColumnIndexOrThrow(_stmt, "severity")
        val _columnIndexOfDuressCodeFlag: Int = getColumnIndexOrThrow(_stmt, "duressCodeFlag")
        val _columnIndexOfStreamingFeedActive: Int = getColumnIndexOrThrow(_stmt, "streamingFeedActive")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfTriggeredAt: Int = getColumnIndexOrThrow(_stmt, "triggeredAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<PanicAlertEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PanicAlertEntity
          val _tmpAlertId: String
          _tmpAlertId = _stmt.getText(_columnIndexOfAlertId)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpSeverity: String
          _tmpSeverity = _stmt.getText(_columnIndexOfSeverity)
          val _tmpDuressCodeFlag: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDuressCodeFlag).toInt()
          _tmpDuressCodeFlag = _tmp != 0
          val _tmpStreamingFeedActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfStreamingFeedActive).toInt()
          _tmpStreamingFeedActive = _tmp_1 != 0
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          val _tmpTriggeredAt: String
          _tmpTriggeredAt = _stmt.getText(_columnIndexOfTriggeredAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = PanicAlertEntity(_tmpAlertId,_tmpOrigin,_tmpSeverity,_tmpDuressCodeFlag,_tmpStreamingFeedActive,_tmpLat,_tmpLng,_tmpTriggeredAt,_tmpStatus,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in `finally` so it is released even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * An `alertId` with no matching row updates nothing and raises no error.
   */
  public override suspend fun updateAlertStatus(alertId: String, newStatus: String) {
    val _sql: String = "UPDATE panic_status SET status = ? WHERE alertId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The binds follow the placeholder order in the SQL: the new status fills the first `?`
        // and the id fills the second.
        _stmt.bindText(_argIndex, newStatus)
        _argIndex = 2
        _stmt.bindText(_argIndex, alertId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to text, integer or real values, so no converter
     * classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
