/*
 * Room DAO for panic_status with a table-watching Flow of all alerts, inserts that replace on a
 * matching alertId, and an in-place status update.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PanicStatusDao {
    /**
     * triggeredAt is text, so this is newest-first only while its values sort chronologically as
     * strings.
     */
    @Query("SELECT * FROM panic_status ORDER BY triggeredAt DESC")
    fun getAllPanicAlerts(): Flow<List<PanicAlertEntity>>

    /**
     * If ids repeat within the list, the last entry wins, since each insert replaces the row
     * written before it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(alerts: List<PanicAlertEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPanicAlert(alert: PanicAlertEntity)

    /**
     * An unknown alertId matches no row, so nothing changes and no error is raised.
     */
    @Query("UPDATE panic_status SET status = :newStatus WHERE alertId = :alertId")
    suspend fun updateAlertStatus(alertId: String, newStatus: String)
}
