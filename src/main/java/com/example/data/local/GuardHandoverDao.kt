/*
 * Declares Room access to guard_handovers: a replacing single insert and a Flow of all handovers
 * ordered by newest timestamp, refreshed whenever the table changes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GuardHandoverDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHandover(handover: GuardHandoverEntity)

    @Query("SELECT * FROM guard_handovers ORDER BY timestamp DESC")
    fun getAllHandovers(): Flow<List<GuardHandoverEntity>>
}
