/*
 * Carries out the post DAO against a RoomDatabase. Writes run through performSuspending on a
 * writable connection inside a transaction, binding entity fields or arguments to positional SQL
 * parameters. Reads run inside a Flow that queries the table again whenever security_posts is
 * invalidated. One insert adapter, built once in init, serves both single and bulk inserts, so the
 * column order is defined in one place. Each prepared statement is closed in a finally block, so
 * an exception while binding or stepping does not leave it open.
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
public class SecurityPostDao_Impl(
  __db: RoomDatabase,
) : SecurityPostDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSecurityPostEntity: EntityInsertAdapter<SecurityPostEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE means a post whose postId already exists replaces the stored row rather
    // than failing.
    this.__insertAdapterOfSecurityPostEntity = object : EntityInsertAdapter<SecurityPostEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `security_posts` (`postId`,`name`,`category`,`assignedGuardId`,`assignedGuardName`,`coverageStatus`,`radioChannel`,`currentShift`,`lastInspectionScore`,`pendingNovedadesCount`,`locationDescription`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes follow the column list in createQuery one to one, so reordering either
      // side alone would store values under the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: SecurityPostEntity) {
        statement.bindText(1, entity.postId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.category)
        statement.bindText(4, entity.assignedGuardId)
        statement.bindText(5, entity.assignedGuardName)
        statement.bindText(6, entity.coverageStatus)
        statement.bindText(7, entity.radioChannel)
        statement.bindText(8, entity.currentShift)
        // The Float score is widened to double for a REAL column; getAllPosts narrows it back to
        // Float.
        statement.bindDouble(9, entity.lastInspectionScore.toDouble())
        statement.bindLong(10, entity.pendingNovedadesCount.toLong())
        statement.bindText(11, entity.locationDescription)
      }
    }
  }

  public override suspend fun insertPost(post: SecurityPostEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSecurityPostEntity.insert(_connection, post)
  }

  /**
   * The whole list is written in one transaction, and an empty list writes nothing.
   */
  public override suspend fun insertAll(posts: List<SecurityPostEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSecurityPostEntity.insert(_connection, posts)
  }

  public override fun getAllPosts(): Flow<List<SecurityPostEntity>> {
    val _sql: String = "SELECT * FROM security_posts ORDER BY postId ASC"
    // The block runs again each time security_posts is invalidated, for example after insertPost,
    // insertAll or updatePostCoverage commit, so collectors receive the fresh list.
    return createFlow(__db, false, arrayOf("security_posts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * gives no fixed order, and a missing
        // column throws here before any row is read.
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAssignedGuardId: Int = getColumnIndexOrThrow(_stmt, "assignedGuardId")
        val _columnIndexOfAssignedGuardName: Int = getColumnIndexOrThrow(_stmt, "assignedGuardName")
        val _columnIndexOfCoverageStatus: Int = getColumnIndexOrThrow(_stmt, "coverageStatus")
        val _columnIndexOfRadioChannel: Int = getColumnIndexOrThrow(_stmt, "radioChannel")
        val _columnIndexOfCurrentShift: Int = getColumnIndexOrThrow(_stmt, "currentShift")
        val _columnIndexOfLastInspectionScore: Int = getColumnIndexOrThrow(_stmt, "lastInspectionScore")
        val _columnIndexOfPendingNovedadesCount: Int = getColumnIndexOrThrow(_stmt, "pendingNovedadesCount")
        val _columnIndexOfLocationDescription: Int = getColumnIndexOrThrow(_stmt, "locationDescription")
        val _result: MutableList<SecurityPostEntity> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: SecurityPostEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAssignedGuardId: String
          _tmpAssignedGuardId = _stmt.getText(_columnIndexOfAssignedGuardId)
          val _tmpAssignedGuardName: String
          _tmpAssignedGuardName = _stmt.getText(_columnIndexOfAssignedGuardName)
          val _tmpCoverageStatus: String
          _tmpCoverageStatus = _stmt.getText(_columnIndexOfCoverageStatus)
          val _tmpRadioChannel: String
          _tmpRadioChannel = _stmt.getText(_columnIndexOfRadioChannel)
          val _tmpCurrentShift: String
          _tmpCurrentShift = _stmt.getText(_columnIndexOfCurrentShift)
          val _tmpLastInspectionScore: Float
          _tmpLastInspectionScore = _stmt.getDouble(_columnIndexOfLastInspectionScore).toFloat()
          val _tmpPendingNovedadesCount: Int
          _tmpPendingNovedadesCount = _stmt.getLong(_columnIndexOfPendingNovedadesCount).toInt()
          val _tmpLocationDescription: String
          _tmpLocationDescription = _stmt.getText(_columnIndexOfLocationDescription)
          _item =
              SecurityPostEntity(_tmpPostId,_tmpName,_tmpCategory,_tmpAssignedGuardId,_tmpAssignedGuardName,_tmpCoverageStatus,_tmpRadioChannel,_tmpCurrentShift,_tmpLastInspectionScore,_tmpPendingNovedadesCount,_tmpLocationDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL parameters run guardId, guardName, status, postId, which differs from the method's
   * argument order, so the bind indexes below must keep that SQL order.
   */
  public override suspend fun updatePostCoverage(
    postId: String,
    guardId: String,
    guardName: String,
    status: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE security_posts SET assignedGuardId = ?, assignedGuardName = ?, coverageStatus = ? WHERE postId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, guardId)
      _argIndex = 2
      _stmt.bindText(_argIndex, guardName)
      _argIndex = 3
      _stmt.bindText(_argIndex, status)
      _argIndex = 4
      _stmt.bindText(_argIndex, postId)
      // A single step runs the update, and no row count is returned, so the caller cannot tell
      // whether any post matched.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Every column maps directly to String, Float or Int, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
