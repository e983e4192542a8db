/*
 * Room access contract for supervisor inspection rows: a suspending insert that replaces any row
 * with the same key, and a Flow re-emitting every row, newest first.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SupervisorInspectionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInspection(inspection: SupervisorInspectionEntity)

    @Query("SELECT * FROM supervisor_inspections ORDER BY timestamp DESC")
    fun getAllInspections(): Flow<List<SupervisorInspectionEntity>>
}
