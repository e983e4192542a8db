/*
 * Implements SupervisorInspectionDao on top of a RoomDatabase. Inserts go through a reusable
 * adapter that binds each entity field by position into an INSERT OR REPLACE statement, run inside
 * a suspending write transaction. Reads prepare the SELECT, resolve every column index by name
 * once, then rebuild one SupervisorInspectionEntity per row. The column list in createQuery, the
 * bind indexes and the constructor argument order must all stay in step with the entity's field
 * order. The read is wrapped in a Flow registered on supervisor_inspections, so any write to that
 * table, including insertInspection, triggers a fresh query and emission.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SupervisorInspectionDao_Impl(
  __db: RoomDatabase,
) : SupervisorInspectionDao {
  /**
   * Database used both to open connections for inserts and to track table changes for the query
   * Flow.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; it holds the SQL text and the
   * field-to-placeholder binding.
   */
  private val __insertAdapterOfSupervisorInspectionEntity:
      EntityInsertAdapter<SupervisorInspectionEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfSupervisorInspectionEntity = object :
        EntityInsertAdapter<SupervisorInspectionEntity>() {
      // OR REPLACE means an existing row with the same inspectionId is removed and the new one
      // written, matching the REPLACE strategy declared on the interface.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `supervisor_inspections` (`inspectionId`,`supervisorId`,`supervisorName`,`postId`,`postName`,`guardOnDutyId`,`guardOnDutyName`,`timestamp`,`uniformRating`,`vigilanceRating`,`equipmentRating`,`postCleanlinessRating`,`overallScore`,`observations`,`actionTaken`,`forensicHash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and must match the column order in createQuery exactly; a swapped
      // index silently stores a value in the wrong column.
      protected override fun bind(statement: SQLiteStatement, entity: SupervisorInspectionEntity) {
        statement.bindText(1, entity.inspectionId)
        statement.bindText(2, entity.supervisorId)
        statement.bindText(3, entity.supervisorName)
        statement.bindText(4, entity.postId)
        statement.bindText(5, entity.postName)
        statement.bindText(6, entity.guardOnDutyId)
        statement.bindText(7, entity.guardOnDutyName)
        statement.bindText(8, entity.timestamp)
        // Int ratings are widened to Long for binding and narrowed back with toInt() when read.
        statement.bindLong(9, entity.uniformRating.toLong())
        statement.bindLong(10, entity.vigilanceRating.toLong())
        statement.bindLong(11, entity.equipmentRating.toLong())
        statement.bindLong(12, entity.postCleanlinessRating.toLong())
        // The Float score is widened to Double, e.g. 4.2f becomes 4.199999809265137; reading it
        // back with toFloat() returns 4.2f again.
        statement.bindDouble(13, entity.overallScore.toDouble())
        statement.bindText(14, entity.observations)
        statement.bindText(15, entity.actionTaken)
        statement.bindText(16, entity.forensicHash)
      }
    }
  }

  /**
   * The flags request a writable connection inside a transaction, so an insert that throws leaves
   * the table unchanged.
   */
  public override suspend fun insertInspection(inspection: SupervisorInspectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupervisorInspectionEntity.insert(_connection, inspection)
  }

  public override fun getAllInspections(): Flow<List<SupervisorInspectionEntity>> {
    // Timestamps are stored as text, so DESC orders them by character comparison rather than by
    // time value.
    val _sql: String = "SELECT * FROM supervisor_inspections ORDER BY timestamp DESC"
    // The table-name array is what invalidation tracking watches; the block below reruns on every
    // emission, not just once.
    return createFlow(__db, false, arrayOf("supervisor_inspections")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name before the loop; a missing column throws here instead of
        // reading a wrong position per row.
        val _columnIndexOfInspectionId: Int = getColumnIndexOrThrow(_stmt, "inspectionId")
        val _columnIndexOfSupervisorId: Int = getColumnIndexOrThrow(_stmt, "supervisorId")
        val _columnIndexOfSupervisorName: Int = getColumnIndexOrThrow(_stmt, "supervisorName")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfPostName: Int = getColumnIndexOrThrow(_stmt, "postName")
        val _columnIndexOfGuardOnDutyId: Int = getColumnIndexOrThrow(_stmt, "guardOnDutyId")
        val _columnIndexOfGuardOnDutyName: Int = getColumnIndexOrThrow(_stmt, "guardOnDutyName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfUniformRating: Int = getColumnIndexOrThrow(_stmt, "uniformRating")
        val _columnIndexOfVigilanceRating: Int = getColumnIndexOrThrow(_stmt, "vigilanceRating")
        val _columnIndexOfEquipmentRating: Int = getColumnIndexOrThrow(_stmt, "equipmentRating")
        val _columnIndexOfPostCleanlinessRating: Int = getColumnIndexOrThrow(_stmt,
            "postCleanlinessRating")
        val _columnIndexOfOverallScore: Int = getColumnIndexOrThrow(_stmt, "overallScore")
        val _columnIndexOfObservations: Int = getColumnIndexOrThrow(_stmt, "observations")
        val _columnIndexOfActionTaken: Int = getColumnIndexOrThrow(_stmt, "actionTaken")
        val _columnIndexOfForensicHash: Int = getColumnIndexOrThrow(_stmt, "forensicHash")
        val _result: MutableList<SupervisorInspectionEntity> = mutableListOf()
        // step() returns false once rows run out; an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: SupervisorInspectionEntity
          val _tmpInspectionId: String
          _tmpInspectionId = _stmt.getText(_columnIndexOfInspectionId)
          val _tmpSupervisorId: String
          _tmpSupervisorId = _stmt.getText(_columnIndexOfSupervisorId)
          val _tmpSupervisorName: String
          _tmpSupervisorName = _stmt.getText(_columnIndexOfSupervisorName)
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpPostName: String
          _tmpPostName = _stmt.getText(_columnIndexOfPostName)
          val _tmpGuardOnDutyId: String
          _tmpGuardOnDutyId = _stmt.getText(_columnIndexOfGuardOnDutyId)
          val _tmpGuardOnDutyName: String
          _tmpGuardOnDutyName = _stmt.getText(_columnIndexOfGuardOnDutyName)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpUniformRating: Int
          // Stored integers come back as Long; toInt() keeps only the low 32 bits, so a value
          // beyond Int range would wrap.
          _tmpUniformRating = _stmt.getLong(_columnIndexOfUniformRating).toInt()
          val _tmpVigilanceRating: Int
          _tmpVigilanceRating = _stmt.getLong(_columnIndexOfVigilanceRating).toInt()
          val _tmpEquipmentRating: Int
          _tmpEquipmentRating = _stmt.getLong(_columnIndexOfEquipmentRating).toInt()
          val _tmpPostCleanlinessRating: Int
          _tmpPostCleanlinessRating = _stmt.getLong(_columnIndexOfPostCleanlinessRating).toInt()
          val _tmpOverallScore: Float
          _tmpOverallScore = _stmt.getDouble(_columnIndexOfOverallScore).toFloat()
          val _tmpObservations: String
          _tmpObservations = _stmt.getText(_columnIndexOfObservations)
          val _tmpActionTaken: String
          _tmpActionTaken = _stmt.getText(_columnIndexOfActionTaken)
          val _tmpForensicHash: String
          _tmpForensicHash = _stmt.getText(_columnIndexOfForensicHash)
          // Arguments are positional and must follow the entity constructor's parameter order.
          _item = SupervisorInspectionEntity(_tmpInspectionId,_tmpSupervisorId,_tmpSupervisorName,_tmpPostId,_tmpPostName,_tmpGuardOnDutyId,_tmpGuardOnDutyName,_tmpTimestamp,_tmpUniformRating,_tmpVigilanceRating,_tmpEquipmentRating,_tmpPostCleanlinessRating,_tmpOverallScore,_tmpObservations,_tmpActionTaken,_tmpForensicHash)
          _result.add(_item)
        }
        // This list is the value the Flow emits for the current table contents.
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or row mapping throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to String, Int or Float, so no type converters are
     * needed.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
