/*
 * Declares the Room contract for `patrol_logs`. Inserts replace rows on conflict, reads are
 * observed as flows, and the sync state is tracked by literal status strings.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PatrolLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPatrolLog(log: PatrolLogEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(logs: List<PatrolLogEntity>)

    @Query("SELECT * FROM patrol_logs ORDER BY verifiedAt DESC")
    fun getAllPatrolLogs(): Flow<List<PatrolLogEntity>>

    /**
     * The count matches the exact text 'LOCAL_PENDING', so inserted rows must use that spelling to
     * be counted or marked synced.
     */
    @Query("SELECT COUNT(*) FROM patrol_logs WHERE syncStatus = 'LOCAL_PENDING'")
    fun getPendingSyncCount(): Flow<Int>

    @Query("UPDATE patrol_logs SET syncStatus = 'SYNCED' WHERE syncStatus = 'LOCAL_PENDING'")
    suspend fun markAllSynced()
}
