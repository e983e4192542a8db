/*
 * Implements IncidentReportDao against a RoomDatabase. Writes go through one insert adapter that
 * upserts a report row. Reads return a Flow that re-runs the SELECT whenever incident_reports
 * changes. The init block must assign __db and build the adapter before either method runs, and
 * both methods use that same database handle. Query rows map to IncidentReportEntity by looking up
 * each column by name.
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

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
)
public class IncidentReportDao_Impl(
  __db: RoomDatabase,
) : IncidentReportDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; it holds both the SQL text and the way an
   * entity is bound to it.
   */
  private val __insertAdapterOfIncidentReportEntity: EntityInsertAdapter<IncidentReportEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfIncidentReportEntity = object : EntityInsertAdapter<IncidentReportEntity>() {
      // INSERT OR REPLACE means a report whose reportId already exists overwrites the whole old
      // row. Columns take the new entity's values, including the defaults severity "CRITICAL" and
      // syncStatus "SYNCED" if the caller left them unset.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `incident_reports` (`reportId`,`title`,`description`,`photoUri`,`cloudStorageUrl`,`forensicHash`,`timestamp`,`gpsLat`,`gpsLng`,`guardId`,`severity`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes are 1-based and must follow the column order in createQuery; for
      // example, 8 is gpsLat and 9 is gpsLng. Swapping two text binds would store values in the
      // wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: IncidentReportEntity) {
        statement.bindText(1, entity.reportId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.photoUri)
        statement.bindText(5, entity.cloudStorageUrl)
        statement.bindText(6, entity.forensicHash)
        statement.bindText(7, entity.timestamp)
        statement.bindDouble(8, entity.gpsLat)
        statement.bindDouble(9, entity.gpsLng)
        statement.bindText(10, entity.guardId)
        statement.bindText(11, entity.severity)
        statement.bindText(12, entity.syncStatus)
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction and suspends the caller until
   * the row is written.
   */
  public override suspend fun insertIncidentReport(report: IncidentReportEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIncidentReportEntity.insert(_connection, report)
  }

  public override fun getAllIncidentReports(): Flow<List<IncidentReportEntity>> {
    val _sql: String = "SELECT * FROM incident_reports ORDER BY timestamp DESC"
    // Room watches the listed table and re-runs this block after each change, so every emission is
    // the full, freshly sorted list. The ordering is newest-first only while timestamp strings
    // sort chronologically.
    return createFlow(__db, false, arrayOf("incident_reports")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once per query run; a missing column throws here rather
        // than returning wrong data.
        val _columnIndexOfReportId: Int = getColumnIndexOrThrow(_stmt, "reportId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPhotoUri: Int = getColumnIndexOrThrow(_stmt, "photoUri")
        val _columnIndexOfCloudStorageUrl: Int = getColumnIndexOrThrow(_stmt, "cloudStorageUrl")
        val _columnIndexOfForensicHash: Int = getColumnIndexOrThrow(_stmt, "forensicHash")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfGpsLat: Int = getColumnIndexOrThrow(_stmt, "gpsLat")
        val _columnIndexOfGpsLng: Int = getColumnIndexOrThrow(_stmt, "gpsLng")
        val _columnIndexOfGuardId: Int = getColumnIndexOrThrow(_stmt, "guardId")
        val _columnIndexOfSeverity: Int = getColumnIndexOrThrow(_stmt, "severity")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        // An empty table emits an empty list, not null.
        val _result: MutableList<IncidentReportEntity> = mutableListOf<IncidentReportEntity>()
        while (_stmt.step()) {
          val _item: IncidentReportEntity
          val _tmpReportId: String
          _tmpReportId = _stmt.getText(_columnIndexOfReportId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpPhotoUri: String
          _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri)
          val _tmpCloudStorageUrl: String
          _tmpCloudStorageUrl = _stmt.getText(_columnIndexOfCloudStorageUrl)
          val _tmpForensicHash: String
          _tmpForensicHash = _stmt.getText(_columnIndexOfForensicHash)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpGpsLat: Double
          _tmpGpsLat = _stmt.getDouble(_columnIndexOfGpsLat)
          val _tmpGpsLng: Double
          _tmpGpsLng = _stmt.getDouble(_columnIndexOfGpsLng)
          val _tmpGuardId: String
          _tmpGuardId = _stmt.getText(_columnIndexOfGuardId)
          val _tmpSeverity: String
          _tmpSeverity = _stmt.getText(_columnIndexOfSeverity)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          // Arguments are positional and must match IncidentReportEntity's constructor order.
          _item = IncidentReportEntity(_tmpReportId,_tmpTitle,_tmpDescription,_tmpPhotoUri,_tmpCloudStorageUrl,_tmpForensicHash,_tmpTimestamp,_tmpGpsLat,_tmpGpsLng,_tmpGuardId,_tmpSeverity,_tmpSyncStatus)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even if reading a row throws, so each re-run of the query releases its statement.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is String or Double, which need no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
