/*
 * Implements ExtendedAccessDao on a RoomDatabase. It writes ExtendedAccessEntity rows into
 * extended_access_records through one shared insert adapter, streams the whole table as a Flow
 * that re-queries whenever the table changes, and closes a visit by stamping its exit. Writes go
 * through performSuspending on a write connection inside a transaction. The reader looks up
 * columns by name, but the adapter's 17 placeholders and the constructor call must both follow the
 * entity's field order.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ExtendedAccessDao_Impl(
  __db: RoomDatabase,
) : ExtendedAccessDao {
  /**
   * Database handle shared by every method; createFlow also receives it so it can track changes to
   * the watched table.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insert methods.
   */
  private val __insertAdapterOfExtendedAccessEntity: EntityInsertAdapter<ExtendedAccessEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfExtendedAccessEntity = object : EntityInsertAdapter<ExtendedAccessEntity>() {
      // INSERT OR REPLACE means a record whose ticketId (the primary key) already exists replaces
      // the old row wholesale instead of failing; placeholders 1 to 17 match the bind indexes
      // below.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `extended_access_records` (`ticketId`,`categoryCode`,`personDni`,`personName`,`targetLot`,`authorizedBy`,`company`,`vehiclePlate`,`vehicleType`,`hasDocRetained`,`toolsDeclared`,`entryTimestamp`,`exitTimestamp`,`status`,`guardId`,`gateName`,`qrCodePayload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds in the same order as the column list in createQuery; since most values are text,
      // shifting one index would put values in the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: ExtendedAccessEntity) {
        statement.bindText(1, entity.ticketId)
        statement.bindText(2, entity.categoryCode)
        statement.bindText(3, entity.personDni)
        statement.bindText(4, entity.personName)
        statement.bindText(5, entity.targetLot)
        statement.bindText(6, entity.authorizedBy)
        statement.bindText(7, entity.company)
        // Nullable fields bind SQL NULL explicitly, because bindText takes a non-null String.
        val _tmpVehiclePlate: String? = entity.vehiclePlate
        if (_tmpVehiclePlate == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpVehiclePlate)
        }
        statement.bindText(9, entity.vehicleType)
        // SQLite has no boolean type, so the flag is stored as 1 or 0 (true becomes 1); the reader
        // treats any nonzero value as true.
        val _tmp: Int = if (entity.hasDocRetained) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindText(11, entity.toolsDeclared)
        statement.bindText(12, entity.entryTimestamp)
        val _tmpExitTimestamp: String? = entity.exitTimestamp
        if (_tmpExitTimestamp == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpExitTimestamp)
        }
        statement.bindText(14, entity.status)
        statement.bindText(15, entity.guardId)
        statement.bindText(16, entity.gateName)
        statement.bindText(17, entity.qrCodePayload)
      }
    }
  }

  /**
   * Single-row write that suspends the caller instead of blocking it.
   */
  public override suspend fun insertAccess(access: ExtendedAccessEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExtendedAccessEntity.insert(_connection, access)
  }

  /**
   * The whole list is written in one transaction, so an exception partway through rolls back the
   * earlier rows. If two items share a ticketId, the later one replaces the earlier one. An empty
   * list writes nothing.
   */
  public override suspend fun insertAll(accessList: List<ExtendedAccessEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExtendedAccessEntity.insert(_connection, accessList)
  }

  /**
   * entryTimestamp is text, so DESC sorts lexically; that equals newest-first only when timestamps
   * use a sortable format.
   */
  public override fun getAllAccessRecords(): Flow<List<ExtendedAccessEntity>> {
    val _sql: String = "SELECT * FROM extended_access_records ORDER BY entryTimestamp DESC"
    // Re-runs this block and emits a fresh list after writes to extended_access_records, including
    // the inserts and markExit in this class.
    return createFlow(__db, false, arrayOf("extended_access_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once before the loop; a missing column throws here instead of
        // producing wrong data.
        val _columnIndexOfTicketId: Int = getColumnIndexOrThrow(_stmt, "ticketId")
        val _columnIndexOfCategoryCode: Int = getColumnIndexOrThrow(_stmt, "categoryCode")
        val _columnIndexOfPersonDni: Int = getColumnIndexOrThrow(_stmt, "personDni")
        val _columnIndexOfPersonName: Int = getColumnIndexOrThrow(_stmt, "personName")
        val _columnIndexOfTargetLot: Int = getColumnIndexOrThrow(_stmt, "targetLot")
        val _columnIndexOfAuthorizedBy: Int = getColumnIndexOrThrow(_stmt, "authorizedBy")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfVehiclePlate: Int = getColumnIndexOrThrow(_stmt, "vehiclePlate")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfHasDocRetained: Int = getColumnIndexOrThrow(_stmt, "hasDocRetained")
        val _columnIndexOfToolsDeclared: Int = getColumnIndexOrThrow(_stmt, "toolsDeclared")
        val _columnIndexOfEntryTimestamp: Int = getColumnIndexOrThrow(_stmt, "entryTimestamp")
        val _columnIndexOfExitTimestamp: Int = getColumnIndexOrThrow(_stmt, "exitTimestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfGuardId: Int = getColumnIndexOrThrow(_stmt, "guardId")
        val _columnIndexOfGateName: Int = getColumnIndexOrThrow(_stmt, "gateName")
        val _columnIndexOfQrCodePayload: Int = getColumnIndexOrThrow(_stmt, "qrCodePayload")
        val _result: MutableList<ExtendedAccessEntity> = mutableListOf()
        // step() returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: ExtendedAccessEntity
          val _tmpTicketId: String
          _tmpTicketId = _stmt.getText(_columnIndexOfTicketId)
          val _tmpCategoryCode: String
          _tmpCategoryCode = _stmt.getText(_columnIndexOfCategoryCode)
          val _tmpPersonDni: String
          _tmpPersonDni = _stmt.getText(_columnIndexOfPersonDni)
          val _tmpPersonName: String
          _tmpPersonName = _stmt.getText(_columnIndexOfPersonName)
          val _tmpTargetLot: String
          _tmpTargetLot = _stmt.getText(_columnIndexOfTargetLot)
          val _tmpAuthorizedBy: String
          _tmpAuthorizedBy = _stmt.getText(_columnIndexOfAuthorizedBy)
          val _tmpCompany: String
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          val _tmpVehiclePlate: String?
          if (_stmt.isNull(_columnIndexOfVehiclePlate)) {
            _tmpVehiclePlate = null
          } else {
            _tmpVehiclePlate = _stmt.getText(_columnIndexOfVehiclePlate)
          }
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpHasDocRetained: Boolean
          val _tmp: Int
          // Read as a long and then narrowed: 0 becomes false and any other value, such as 1,
          // becomes true.
          _tmp = _stmt.getLong(_columnIndexOfHasDocRetained).toInt()
          _tmpHasDocRetained = _tmp != 0
          val _tmpToolsDeclared: String
          _tmpToolsDeclared = _stmt.getText(_columnIndexOfToolsDeclared)
          val _tmpEntryTimestamp: String
          _tmpEntryTimestamp = _stmt.getText(_columnIndexOfEntryTimestamp)
          val _tmpExitTimestamp: String?
          if (_stmt.isNull(_columnIndexOfExitTimestamp)) {
            _tmpExitTimestamp = null
          } else {
            _tmpExitTimestamp = _stmt.getText(_columnIndexOfExitTimestamp)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpGuardId: String
          _tmpGuardId = _stmt.getText(_columnIndexOfGuardId)
          val _tmpGateName: String
          _tmpGateName = _stmt.getText(_columnIndexOfGateName)
          val _tmpQrCodePayload: String
          _tmpQrCodePayload = _stmt.getText(_columnIndexOfQrCodePayload)
          // The arguments are positional, so they must follow the constructor's declared parameter
          // order exactly.
          _item = ExtendedAccessEntity(_tmpTicketId,_tmpCategoryCode,_tmpPersonDni,_tmpPersonName,_tmpTargetLot,_tmpAuthorizedBy,_tmpCompany,_tmpVehiclePlate,_tmpVehicleType,_tmpHasDocRetained,_tmpToolsDeclared,_tmpEntryTimestamp,_tmpExitTimestamp,_tmpStatus,_tmpGuardId,_tmpGateName,_tmpQrCodePayload)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a column lookup or read throws, so the statement is always released.
        _stmt.close()
      }
    }
  }

  /**
   * Sets status to 'EGRESADO', records the exit time and clears hasDocRetained in a single
   * statement. An unknown ticketId matches no row and changes nothing, without raising an error.
   * Calling it twice overwrites the exit time with the later value.
   */
  public override suspend fun markExit(ticketId: String, exitTimestamp: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE extended_access_records SET status = 'EGRESADO', exitTimestamp = ?, hasDocRetained = 0 WHERE ticketId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Argument 1 is exitTimestamp and argument 2 is ticketId, matching the order of the ? marks
      // in the SQL.
      _stmt.bindText(_argIndex, exitTimestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, ticketId)
      // A single step executes the UPDATE; its result is ignored because an UPDATE returns no
      // rows.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to text, nullable text or a 0/1 integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
