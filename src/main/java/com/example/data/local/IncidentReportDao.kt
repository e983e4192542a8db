/*
 * Declares Room access to incident_reports: a Flow of every report sorted by timestamp descending,
 * which re-emits when the table changes, and an insert that replaces any row sharing the primary
 * key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface IncidentReportDao {
    @Query("SELECT * FROM incident_reports ORDER BY timestamp DESC")
    fun getAllIncidentReports(): Flow<List<IncidentReportEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIncidentReport(report: IncidentReportEntity)
}
