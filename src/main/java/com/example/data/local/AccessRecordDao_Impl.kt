/*
 * Implements AccessRecordDao by binding entity fields to SQL parameters and reading result rows
 * back into entities. One insert adapter, built in init, turns each AccessRecordEntity into an
 * INSERT OR REPLACE with eleven positional parameters, and both insert methods run it in a
 * writable transaction. The listing runs inside createFlow, which re-queries when access_records
 * changes and maps every row back into an entity.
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

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL")
public class AccessRecordDao_Impl(
  __db: RoomDatabase,
) : AccessRecordDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAccessRecordEntity: EntityInsertAdapter<AccessRecordEntity>
  init {
    this.__db = __db
    // Built once and reused by both insert methods; the adapter prepares createQuery's SQL and
    // calls bind once per entity.
    this.__insertAdapterOfAccessRecordEntity = object : EntityInsertAdapter<AccessRecordEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `access_records` (`ticketId`,`visitorDni`,`visitorName`,`targetLot`,`authorizedBy`,`entryTimestamp`,`status`,`vehiclePlate`,`isBlacklisted`,`blacklistReason`,`qrCodePayload`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1–11 follow the column list in createQuery, so changing one side alone writes
      // values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AccessRecordEntity) {
        statement.bindText(1, entity.ticketId)
        statement.bindText(2, entity.visitorDni)
        statement.bindText(3, entity.visitorName)
        statement.bindText(4, entity.targetLot)
        statement.bindText(5, entity.authorizedBy)
        statement.bindText(6, entity.entryTimestamp)
        statement.bindText(7, entity.status)
        // When the plate is absent it is bound as SQL NULL, not as text, and the reader below
        // turns NULL back into null.
        val _tmpVehiclePlate: String? = entity.vehiclePlate
        if (_tmpVehiclePlate == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpVehiclePlate)
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        val _tmp: Int = if (entity.isBlacklisted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpBlacklistReason: String? = entity.blacklistReason
        if (_tmpBlacklistReason == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBlacklistReason)
        }
        statement.bindText(11, entity.qrCodePayload)
      }
    }
  }

  /**
   * If ticketId collides, INSERT OR REPLACE deletes the older row and inserts this one in its
   * place.
   */
  public override suspend fun insertAccessRecord(record: AccessRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAccessRecordEntity.insert(_connection, record)
  }

  /**
   * The whole list goes through one transaction; duplicate ticketIds within it leave only the last
   * one written.
   */
  public override suspend fun insertAll(records: List<AccessRecordEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAccessRecordEntity.insert(_connection, records)
  }

  public override fun getAllAccessRecords(): Flow<List<AccessRecordEntity>> {
    val _sql: String = "SELECT * FROM access_records ORDER BY entryTimestamp DESC"
    // Naming access_records lets the flow re-run this query after writes to that table, including
    // the inserts above, and emit a fresh full list each time.
    return createFlow(__db, false, arrayOf("access_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so the mapping does not depend on column order in the table;
        // a missing column throws.
        val _columnIndexOfTicketId: Int = getColumnIndexOrThrow(_stmt, "ticketId")
        val _columnIndexOfVisitorDni: Int = getColumnIndexOrThrow(_stmt, "visitorDni")
        val _columnIndexOfVisitorName: Int = getColumnIndexOrThrow(_stmt, "visitorName")
        val _columnIndexOfTargetLot: Int = getColumnIndexOrThrow(_stmt, "targetLot")
        val _columnIndexOfAuthorizedBy: Int = getColumnIndexOrThrow(_stmt, "authorizedBy")
        val _columnIndexOfEntryTimestamp: Int = getColumnIndexOrThrow(_stmt, "entryTimestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVehiclePlate: Int = getColumnIndexOrThrow(_stmt, "vehiclePlate")
        val _columnIndexOfIsBlacklisted: Int = getColumnIndexOrThrow(_stmt, "isBlacklisted")
        val _columnIndexOfBlacklistReason: Int = getColumnIndexOrThrow(_stmt, "blacklistReason")
        val _columnIndexOfQrCodePayload: Int = getColumnIndexOrThrow(_stmt, "qrCodePayload")
        val _result: MutableList<AccessRecordEntity> = mutableListOf()
        // Rows come newest first by entryTimestamp, compared as text because the column holds
        // strings.
        while (_stmt.step()) {
          val _item: AccessRecordEntity
          val _tmpTicketId: String
          _tmpTicketId = _stmt.getText(_columnIndexOfTicketId)
          val _tmpVisitorDni: String
          _tmpVisitorDni = _stmt.getText(_columnIndexOfVisitorDni)
          val _tmpVisitorName: String
          _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName)
          val _tmpTargetLot: String
          _tmpTargetLot = _stmt.getText(_columnIndexOfTargetLot)
          val _tmpAuthorizedBy: String
          _tmpAuthorizedBy = _stmt.getText(_columnIndexOfAuthorizedBy)
          val _tmpEntryTimestamp: String
          _tmpEntryTimestamp = _stmt.getText(_columnIndexOfEntryTimestamp)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpVehiclePlate: String?
          if (_stmt.isNull(_columnIndexOfVehiclePlate)) {
            _tmpVehiclePlate = null
          } else {
            _tmpVehiclePlate = _stmt.getText(_columnIndexOfVehiclePlate)
          }
          val _tmpIsBlacklisted: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so a row holding 2 loads with isBlacklisted =
          // true.
          _tmp = _stmt.getLong(_columnIndexOfIsBlacklisted).toInt()
          _tmpIsBlacklisted = _tmp != 0
          val _tmpBlacklistReason: String?
          if (_stmt.isNull(_columnIndexOfBlacklistReason)) {
            _tmpBlacklistReason = null
          } else {
            _tmpBlacklistReason = _stmt.getText(_columnIndexOfBlacklistReason)
          }
          val _tmpQrCodePayload: String
          _tmpQrCodePayload = _stmt.getText(_columnIndexOfQrCodePayload)
          // These arguments are positional and must keep AccessRecordEntity's constructor order.
          _item = AccessRecordEntity(_tmpTicketId,_tmpVisitorDni,_tmpVisitorName,_tmpTargetLot,_tmpAuthorizedBy,_tmpEntryTimestamp,_tmpStatus,_tmpVehiclePlate,_tmpIsBlacklisted,_tmpBlacklistReason,_tmpQrCodePayload)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every field maps directly to TEXT or INTEGER.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
