/*
 * Room access interface for telemetry heartbeats: a suspending insert that replaces any
 * conflicting row, and an observable list sorted by timestamp text, newest first.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface TelemetryHeartbeatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHeartbeat(heartbeat: TelemetryHeartbeatEntity)

    @Query("SELECT * FROM soc_telemetry_heartbeats ORDER BY timestamp DESC")
    fun getAllHeartbeats(): Flow<List<TelemetryHeartbeatEntity>>
}
