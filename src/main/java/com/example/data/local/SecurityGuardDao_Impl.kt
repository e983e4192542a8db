/*
 * Implements SecurityGuardDao with Room's SQLite driver API. Writes run through performSuspending:
 * inserts use one shared EntityInsertAdapter that binds all twelve columns, and updates use
 * prepared statements bound by position. Reads run through createFlow, which reruns the SELECT
 * whenever security_guards changes and rebuilds each SecurityGuardEntity from column indices
 * looked up by name. The INSERT column list, the bind indices and the constructor argument order
 * must stay in step.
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

@Suppress("UNCHECKED_CAST")
public class SecurityGuardDao_Impl(
  __db: RoomDatabase,
) : SecurityGuardDao {
  /**
   * Database handle used by every query, assigned in init from the constructor parameter of the
   * same name.
   */
  private val __db: RoomDatabase

  /**
   * Created once per DAO instance and reused for both single and list inserts.
   */
  private val __insertAdapterOfSecurityGuardEntity: EntityInsertAdapter<SecurityGuardEntity> =
    object : EntityInsertAdapter<SecurityGuardEntity>() {
      // OR REPLACE matches the interface's REPLACE strategy, so a row with an existing guardId is
      // deleted and written anew.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `security_guards` (`guardId`,`fullName`,`dni`,`roleCode`,`assignedPostId`,`assignedPostName`,`currentShift`,`status`,`phone`,`uniformScore`,`assignedSector`,`radioChannel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indices start at 1 and follow the column list above, so guardId goes to 1 and
      // radioChannel to 12. Reordering either side moves values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: SecurityGuardEntity) {
        statement.bindText(1, entity.guardId)
        statement.bindText(2, entity.fullName)
        statement.bindText(3, entity.dni)
        statement.bindText(4, entity.roleCode)
        statement.bindText(5, entity.assignedPostId)
        statement.bindText(6, entity.assignedPostName)
        statement.bindText(7, entity.currentShift)
        statement.bindText(8, entity.status)
        statement.bindText(9, entity.phone)
        // The Float uniformScore is stored as REAL and narrowed back to Float on read, so a value
        // such as 4.5f round-trips exactly.
        statement.bindDouble(10, entity.uniformScore.toDouble())
        statement.bindText(11, entity.assignedSector)
        statement.bindText(12, entity.radioChannel)
      }
    }

  init {
    this.__db = __db
  }

  /**
   * The flags request a writable connection inside a transaction.
   */
  public override suspend fun insertGuard(guard: SecurityGuardEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSecurityGuardEntity.insert(_connection, guard)
  }

  /**
   * The whole list is written in one transaction, so an error on any row rolls back the rows
   * written before it.
   */
  public override suspend fun insertAll(guards: List<SecurityGuardEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSecurityGuardEntity.insert(_connection, guards)
  }

  public override fun getAllGuards(): Flow<List<SecurityGuardEntity>> {
    val _sql: String = "SELECT * FROM security_guards ORDER BY fullName ASC"
    // Watching security_guards makes the flow rerun this block and emit a fresh list after writes
    // to that table. Here false means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("security_guards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each index is resolved once, before stepping, and a missing column throws.
        val _columnIndexOfGuardId: Int = getColumnIndexOrThrow(_stmt, "guardId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfDni: Int = getColumnIndexOrThrow(_stmt, "dni")
        val _columnIndexOfRoleCode: Int = getColumnIndexOrThrow(_stmt, "roleCode")
        val _columnIndexOfAssignedPostId: Int = getColumnIndexOrThrow(_stmt, "assignedPostId")
        val _columnIndexOfAssignedPostName: Int = getColumnIndexOrThrow(_stmt, "assignedPostName")
        val _columnIndexOfCurrentShift: Int = getColumnIndexOrThrow(_stmt, "currentShift")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfUniformScore: Int = getColumnIndexOrThrow(_stmt, "uniformScore")
        val _columnIndexOfAssignedSector: Int = getColumnIndexOrThrow(_stmt, "assignedSector")
        val _columnIndexOfRadioChannel: Int = getColumnIndexOrThrow(_stmt, "radioChannel")
        val _result: MutableList<SecurityGuardEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: SecurityGuardEntity
          val _tmpGuardId: String
          _tmpGuardId = _stmt.getText(_columnIndexOfGuardId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpDni: String
          _tmpDni = _stmt.getText(_columnIndexOfDni)
          val _tmpRoleCode: String
          _tmpRoleCode = _stmt.getText(_columnIndexOfRoleCode)
          val _tmpAssignedPostId: String
          _tmpAssignedPostId = _stmt.getText(_columnIndexOfAssignedPostId)
          val _tmpAssignedPostName: String
          _tmpAssignedPostName = _stmt.getText(_columnIndexOfAssignedPostName)
          val _tmpCurrentShift: String
          _tmpCurrentShift = _stmt.getText(_columnIndexOfCurrentShift)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpUniformScore: Float
          _tmpUniformScore = _stmt.getDouble(_columnIndexOfUniformScore).toFloat()
          val _tmpAssignedSector: String
          _tmpAssignedSector = _stmt.getText(_columnIndexOfAssignedSector)
          val _tmpRadioChannel: String
          _tmpRadioChannel = _stmt.getText(_columnIndexOfRadioChannel)
          _item = SecurityGuardEntity(_tmpGuardId,_tmpFullName,_tmpDni,_tmpRoleCode,_tmpAssignedPostId,_tmpAssignedPostName,_tmpCurrentShift,_tmpStatus,_tmpPhone,_tmpUniformScore,_tmpAssignedSector,_tmpRadioChannel)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if a getter throws partway through a row.
        _stmt.close()
      }
    }
  }

  public override suspend fun updateGuardAssignment(
    guardId: String,
    status: String,
    postId: String,
    postName: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE security_guards SET status = ?, assignedPostId = ?, assignedPostName = ? WHERE guardId = ?"
    // use closes the statement after step runs the UPDATE once. A guardId that matches nothing
    // changes no row and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Placeholders are filled in SQL order, which puts guardId last although it is the first
      // Kotlin parameter.
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, postId)
      _argIndex = 3
      _stmt.bindText(_argIndex, postName)
      _argIndex = 4
      _stmt.bindText(_argIndex, guardId)
      _stmt.step()
    }
  }

  public override suspend fun updateGuardShift(
    guardId: String,
    shift: String,
    status: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE security_guards SET currentShift = ?, status = ? WHERE guardId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, shift)
      _argIndex = 2
      _stmt.bindText(_argIndex, status)
      _argIndex = 3
      _stmt.bindText(_argIndex, guardId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to a String or a Float.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
