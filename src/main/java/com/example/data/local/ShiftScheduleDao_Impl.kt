/*
 * Runs the shift_schedules queries against a RoomDatabase through SQLite statements. Both inserts
 * and the status update run inside a suspending write transaction. Both inserts share one INSERT
 * OR REPLACE adapter that binds an entity's twelve fields by position. getAllSchedules returns a
 * Flow that reruns the SELECT whenever shift_schedules changes, building a ShiftScheduleEntity
 * from each row by column name. Every statement opened here is closed in a finally block.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

class ShiftScheduleDao_Impl(
  __db: RoomDatabase
) : ShiftScheduleDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insert methods. Its SQL column list and its bind
   * positions must match one for one.
   */
  private val __insertAdapterOfShiftScheduleEntity: EntityInsertAdapter<ShiftScheduleEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfShiftScheduleEntity = object : EntityInsertAdapter<ShiftScheduleEntity>() {
      // OR REPLACE deletes any row with the same scheduleId before inserting, so inserting an
      // edited entity replaces the old row instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `shift_schedules` (`scheduleId`,`guardId`,`guardName`,`postId`,`postName`,`date`,`shiftType`,`hoursExpected`,`attendanceStatus`,`clockIn`,`clockOut`,`notes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShiftScheduleEntity) {
        statement.bindText(1, entity.scheduleId)
        statement.bindText(2, entity.guardId)
        statement.bindText(3, entity.guardName)
        statement.bindText(4, entity.postId)
        statement.bindText(5, entity.postName)
        statement.bindText(6, entity.date)
        statement.bindText(7, entity.shiftType)
        // SQLite integers are 64-bit, so the Int widens without loss. For example, 8 hours binds
        // as 8 and reads back as 8 through toInt.
        statement.bindLong(8, entity.hoursExpected.toLong())
        statement.bindText(9, entity.attendanceStatus)
        // clockIn and clockOut are the only nullable fields. They are bound as SQL NULL when
        // absent, so reads can tell a missing time apart from text.
        val _tmpClockIn: String? = entity.clockIn
        if (_tmpClockIn == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpClockIn)
        }
        val _tmpClockOut: String? = entity.clockOut
        if (_tmpClockOut == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpClockOut)
        }
        statement.bindText(12, entity.notes)
      }
    }
  }

  public override suspend fun insertSchedule(schedule: ShiftScheduleEntity) {
    // The arguments mean not read-only and inside a transaction, so the write commits only if the
    // block finishes without throwing.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfShiftScheduleEntity.insert(_connection, schedule)
    }
  }

  public override suspend fun insertAll(schedules: List<ShiftScheduleEntity>) {
    // The whole list is written in one transaction. If any row throws, none of the rows from this
    // call are committed.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfShiftScheduleEntity.insert(_connection, schedules)
    }
  }

  public override fun getAllSchedules(): Flow<List<ShiftScheduleEntity>> {
    val _sql: String = "SELECT * FROM shift_schedules ORDER BY date DESC, shiftType ASC"
    // The query is not run in a transaction and observes only shift_schedules, so the block reruns
    // and emits a fresh list each time that table is written.
    return createFlow(__db, false, arrayOf("shift_schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once before the loop, so the column order from SELECT *
        // does not matter. A missing column throws rather than being misread.
        val _columnIndexOfScheduleId: Int = getColumnIndexOrThrow(_stmt, "scheduleId")
        val _columnIndexOfGuardId: Int = getColumnIndexOrThrow(_stmt, "guardId")
        val _columnIndexOfGuardName: Int = getColumnIndexOrThrow(_stmt, "guardName")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfPostName: Int = getColumnIndexOrThrow(_stmt, "postName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfShiftType: Int = getColumnIndexOrThrow(_stmt, "shiftType")
        val _columnIndexOfHoursExpected: Int = getColumnIndexOrThrow(_stmt, "hoursExpected")
        val _columnIndexOfAttendanceStatus: Int = getColumnIndexOrThrow(_stmt, "attendanceStatus")
        val _columnIndexOfClockIn: Int = getColumnIndexOrThrow(_stmt, "clockIn")
        val _columnIndexOfClockOut: Int = getColumnIndexOrThrow(_stmt, "clockOut")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<ShiftScheduleEntity> = mutableListOf()
        // Each step advances one row. An empty table emits an empty list.
        while (_stmt.step()) {
          val _item: ShiftScheduleEntity
          val _tmpScheduleId: String
          _tmpScheduleId = _stmt.getText(_columnIndexOfScheduleId)
          val _tmpGuardId: String
          _tmpGuardId = _stmt.getText(_columnIndexOfGuardId)
          val _tmpGuardName: String
          _tmpGuardName = _stmt.getText(_columnIndexOfGuardName)
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpPostName: String
          _tmpPostName = _stmt.getText(_columnIndexOfPostName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpShiftType: String
          _tmpShiftType = _stmt.getText(_columnIndexOfShiftType)
          val _tmpHoursExpected: Int
          _tmpHoursExpected = _stmt.getLong(_columnIndexOfHoursExpected).toInt()
          val _tmpAttendanceStatus: String
          _tmpAttendanceStatus = _stmt.getText(_columnIndexOfAttendanceStatus)
          // isNull guards the two nullable columns. The other text columns are read with getText
          // directly.
          val _tmpClockIn: String?
          if (_stmt.isNull(_columnIndexOfClockIn)) {
            _tmpClockIn = null
          } else {
            _tmpClockIn = _stmt.getText(_columnIndexOfClockIn)
          }
          val _tmpClockOut: String?
          if (_stmt.isNull(_columnIndexOfClockOut)) {
            _tmpClockOut = null
          } else {
            _tmpClockOut = _stmt.getText(_columnIndexOfClockOut)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = ShiftScheduleEntity(_tmpScheduleId,_tmpGuardId,_tmpGuardName,_tmpPostId,_tmpPostName,_tmpDate,_tmpShiftType,_tmpHoursExpected,_tmpAttendanceStatus,_tmpClockIn,_tmpClockOut,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun updateScheduleStatus(
    scheduleId: String,
    shiftType: String,
    status: String,
  ) {
    val _sql: String = "UPDATE shift_schedules SET shiftType = ?, attendanceStatus = ? WHERE scheduleId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, shiftType)
        _argIndex = 2
        _stmt.bindText(_argIndex, status)
        _argIndex = 3
        _stmt.bindText(_argIndex, scheduleId)
        // A single step executes the UPDATE. If no row has this scheduleId, nothing changes and no
        // error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to String or Int.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
