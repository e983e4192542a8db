package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents assigned guard duty shift schedules and clock-in/out timings.
 */
@Entity(tableName = "shift_schedules")
data class ShiftScheduleEntity(
    @PrimaryKey val scheduleId: String,
    val guardId: String,
    val guardName: String,
    val postId: String,
    val postName: String,
    val date: String,
    val shiftType: String,
    val hoursExpected: Int,
    val attendanceStatus: String,
    val clockIn: String?,
    val clockOut: String?,
    val notes: String
)
