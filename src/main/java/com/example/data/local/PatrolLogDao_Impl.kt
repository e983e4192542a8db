/*
 * Implements `PatrolLogDao` against the `patrol_logs` table via Room. Inserts share one INSERT OR
 * REPLACE adapter, and updates use prepared statements; both run in write transactions through
 * `performSuspending`. The two read methods return flows that re-run their query whenever
 * `patrol_logs` changes. As a result, an insert or `markAllSynced` causes both the log list and
 * the pending count to emit again. Rows are mapped by column name into `PatrolLogEntity`.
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
public class PatrolLogDao_Impl(
  __db: RoomDatabase,
) : PatrolLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPatrolLogEntity: EntityInsertAdapter<PatrolLogEntity>
  init {
    this.__db = __db
    // Created once in `init` and shared by both insert methods. A conflicting key overwrites the
    // stored row, including its `syncStatus`.
    this.__insertAdapterOfPatrolLogEntity = object : EntityInsertAdapter<PatrolLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `patrol_logs` (`logId`,`systemId`,`guardId`,`checkpointCode`,`checkpointName`,`gpsLat`,`gpsLng`,`verifiedAt`,`tamperProofHash`,`verificationMethod`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Parameters 1 to 11 must stay in the same order as the column list in `createQuery`.
      protected override fun bind(statement: SQLiteStatement, entity: PatrolLogEntity) {
        statement.bindText(1, entity.logId)
        statement.bindText(2, entity.systemId)
        statement.bindText(3, entity.guardId)
        statement.bindText(4, entity.checkpointCode)
        statement.bindText(5, entity.checkpointName)
        statement.bindDouble(6, entity.gpsLat)
        statement.bindDouble(7, entity.gpsLng)
        statement.bindText(8, entity.verifiedAt)
        statement.bindText(9, entity.tamperProofHash)
        statement.bindText(10, entity.verificationMethod)
        statement.bindText(11, entity.syncStatus)
      }
    }
  }

  public override suspend fun insertPatrolLog(log: PatrolLogEntity) {
    // Runs on a writable connection inside a transaction.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPatrolLogEntity.insert(_connection, log)
    }
  }

  public override suspend fun insertAll(logs: List<PatrolLogEntity>) {
    // One transaction covers the whole list, so a failure part way through leaves none of the logs
    // written.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPatrolLogEntity.insert(_connection, logs)
    }
  }

  public override fun getAllPatrolLogs(): Flow<List<PatrolLogEntity>> {
    // `verifiedAt` is stored as text, so the DESC order is string order. It equals time order only
    // if all values share one fixed-width format.
    val _sql: String = "SELECT * FROM patrol_logs ORDER BY verifiedAt DESC"
    // Subscribers get a new full list after each change to `patrol_logs`; an empty table emits an
    // empty list.
    return createFlow(__db, false, arrayOf("patrol_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up once per query run. A renamed or missing column throws
        // before any row is read.
        val _columnIndexOfLogId: Int = getColumnIndexOrThrow(_stmt, "logId")
        val _columnIndexOfSystemId: Int = getColumnIndexOrThrow(_stmt, "systemId")
        val _columnIndexOfGuardId: Int = getColumnIndexOrThrow(_stmt, "guardId")
        val _columnIndexOfCheckpointCode: Int = getColumnIndexOrThrow(_stmt, "checkpointCode")
        val _columnIndexOfCheckpointName: Int = getColumnIndexOrThrow(_stmt, "checkpointName")
        val _columnIndexOfGpsLat: Int = getColumnIndexOrThrow(_stmt, "gpsLat")
        val _columnIndexOfGpsLng: Int = getColumnIndexOrThrow(_stmt, "gpsLng")
        val _columnIndexOfVerifiedAt: Int = getColumnIndexOrThrow(_stmt, "verifiedAt")
        val _columnIndexOfTamperProofHash: Int = getColumnIndexOrThrow(_stmt, "tamperProofHash")
        val _columnIndexOfVerificationMethod: Int = getColumnIndexOrThrow(_stmt, "verificationMethod")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: MutableList<PatrolLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PatrolLogEntity
          val _tmpLogId: String
          _tmpLogId = _stmt.getText(_columnIndexOfLogId)
          val _tmpSystemId: String
          _tmpSystemId = _stmt.getText(_columnIndexOfSystemId)
          val _tmpGuardId: String
          _tmpGuardId = _stmt.getText(_columnIndexOfGuardId)
          val _tmpCheckpointCode: String
          _tmpCheckpointCode = _stmt.getText(_columnIndexOfCheckpointCode)
          val _tmpCheckpointName: String
          _tmpCheckpointName = _stmt.getText(_columnIndexOfCheckpointName)
          val _tmpGpsLat: Double
          _tmpGpsLat = _stmt.getDouble(_columnIndexOfGpsLat)
          val _tmpGpsLng: Double
          _tmpGpsLng = _stmt.getDouble(_columnIndexOfGpsLng)
          val _tmpVerifiedAt: String
          _tmpVerifiedAt = _stmt.getText(_columnIndexOfVerifiedAt)
          val _tmpTamperProofHash: String
          _tmpTamperProofHash = _stmt.getText(_columnIndexOfTamperProofHash)
          val _tmpVerificationMethod: String
          _tmpVerificationMethod = _stmt.getText(_columnIndexOfVerificationMethod)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          _item = PatrolLogEntity(_tmpLogId,_tmpSystemId,_tmpGuardId,_tmpCheckpointCode,_tmpCheckpointName,_tmpGpsLat,_tmpGpsLng,_tmpVerifiedAt,_tmpTamperProofHash,_tmpVerificationMethod,_tmpSyncStatus)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override fun getPendingSyncCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM patrol_logs WHERE syncStatus = 'LOCAL_PENDING'"
    // Shares the `patrol_logs` observation with the list query, so new pending inserts raise the
    // count and `markAllSynced` drops it to 0.
    return createFlow(__db, false, arrayOf("patrol_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even on an empty table, for example 0 when nothing is pending.
        // The else branch yields 0 if no row arrives.
        if (_stmt.step()) {
          val _tmp: Int
          // Reads the only result column by position and narrows the 64-bit count to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markAllSynced() {
    // Only rows whose status is exactly 'LOCAL_PENDING' change, and rows with any other status are
    // untouched. Running it again finds nothing left to update.
    val _sql: String = "UPDATE patrol_logs SET syncStatus = 'SYNCED' WHERE syncStatus = 'LOCAL_PENDING'"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because all fields are plain strings and doubles, so no converter classes are
     * required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
