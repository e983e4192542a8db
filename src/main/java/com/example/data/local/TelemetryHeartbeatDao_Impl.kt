/*
 * Implements TelemetryHeartbeatDao on the Room runtime. The constructor builds one insert adapter
 * that binds an entity's eight fields to an INSERT OR REPLACE statement, and insertHeartbeat runs
 * it as a write inside a transaction. getAllHeartbeats wraps a SELECT in a Flow that Room reruns
 * after writes to soc_telemetry_heartbeats. Each row is mapped back to an entity by column name.
 * Booleans are stored as integers 0 and 1.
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

@Suppress("ClassName", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_VARIABLE")
public class TelemetryHeartbeatDao_Impl(
  __db: RoomDatabase,
) : TelemetryHeartbeatDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTelemetryHeartbeatEntity: EntityInsertAdapter<TelemetryHeartbeatEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTelemetryHeartbeatEntity = object : EntityInsertAdapter<TelemetryHeartbeatEntity>() {
      // The column order here fixes the bind indices used below. A new entity field needs both a
      // column and a placeholder at a matching position.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `soc_telemetry_heartbeats` (`heartbeatId`,`timestamp`,`batteryPct`,`isCriticalLowBattery`,`operatorId`,`lat`,`lng`,`dispatchMessage`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TelemetryHeartbeatEntity) {
        statement.bindText(1, entity.heartbeatId)
        statement.bindText(2, entity.timestamp)
        // The Int is widened to Long for SQLite and narrowed back with toInt() when read.
        statement.bindLong(3, entity.batteryPct.toLong())
        // true is stored as 1 and false as 0. On reading, any nonzero value counts as true.
        val _tmp: Int = if (entity.isCriticalLowBattery) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.operatorId)
        statement.bindDouble(6, entity.lat)
        statement.bindDouble(7, entity.lng)
        statement.bindText(8, entity.dispatchMessage)
      }
    }
  }

  public override suspend fun insertHeartbeat(heartbeat: TelemetryHeartbeatEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTelemetryHeartbeatEntity.insert(_connection, heartbeat)
  }

  public override fun getAllHeartbeats(): Flow<List<TelemetryHeartbeatEntity>> {
    val _sql: String = "SELECT * FROM soc_telemetry_heartbeats ORDER BY timestamp DESC"
    // Room watches the listed table name. Any write to it, including insertHeartbeat, makes the
    // Flow run the query again and emit a fresh list.
    return createFlow(__db, false, arrayOf("soc_telemetry_heartbeats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name once, before the loop, so the column order of SELECT * does
        // not matter. A missing column throws instead of reading the wrong data.
        val _columnIndexOfHeartbeatId: Int = getColumnIndexOrThrow(_stmt, "heartbeatId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfBatteryPct: Int = getColumnIndexOrThrow(_stmt, "batteryPct")
        val _columnIndexOfIsCriticalLowBattery: Int = getColumnIndexOrThrow(_stmt, "isCriticalLowBattery")
        val _columnIndexOfOperatorId: Int = getColumnIndexOrThrow(_stmt, "operatorId")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfDispatchMessage: Int = getColumnIndexOrThrow(_stmt, "dispatchMessage")
        val _result: MutableList<TelemetryHeartbeatEntity> = mutableListOf()
        // step() returns false once no rows remain, so an empty table yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: TelemetryHeartbeatEntity
          val _tmpHeartbeatId: String
          _tmpHeartbeatId = _stmt.getText(_columnIndexOfHeartbeatId)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpBatteryPct: Int
          _tmpBatteryPct = _stmt.getLong(_columnIndexOfBatteryPct).toInt()
          val _tmpIsCriticalLowBattery: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCriticalLowBattery).toInt()
          _tmpIsCriticalLowBattery = _tmp != 0
          val _tmpOperatorId: String
          _tmpOperatorId = _stmt.getText(_columnIndexOfOperatorId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          val _tmpDispatchMessage: String
          _tmpDispatchMessage = _stmt.getText(_columnIndexOfDispatchMessage)
          // Arguments are positional and must follow the entity constructor's parameter order.
          _item = TelemetryHeartbeatEntity(_tmpHeartbeatId,_tmpTimestamp,_tmpBatteryPct,_tmpIsCriticalLowBattery,_tmpOperatorId,_tmpLat,_tmpLng,_tmpDispatchMessage)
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
     * This DAO needs no type converters, because every field is stored as text, an integer or a
     * double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
