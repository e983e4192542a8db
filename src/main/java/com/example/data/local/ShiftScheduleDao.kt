/*
 * Declares the Room operations on shift_schedules: inserts that overwrite any row sharing a key, a
 * live list sorted by date descending with shift types ascending within a date, and an update that
 * sets one row's shift type and attendance status by scheduleId.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ShiftScheduleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSchedule(schedule: ShiftScheduleEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(schedules: List<ShiftScheduleEntity>)

    @Query("SELECT * FROM shift_schedules ORDER BY date DESC, shiftType ASC")
    fun getAllSchedules(): Flow<List<ShiftScheduleEntity>>

    @Query("UPDATE shift_schedules SET shiftType = :shiftType, attendanceStatus = :status WHERE scheduleId = :scheduleId")
    suspend fun updateScheduleStatus(scheduleId: String, shiftType: String, status: String)
}
