/*
 * One guard's shift at a post on a date, with attendance status and optional clock times.
 */
package com.example.model

/**
 * Both clock times default to null.
 */
data class ShiftSchedule(
    val scheduleId: String,
    val guardId: String,
    val guardName: String,
    val postId: String,
    val postName: String,
    val date: String,
    val shiftType: String,
    val hoursExpected: Int = 8,
    val attendanceStatus: String,
    val clockIn: String? = null,
    val clockOut: String? = null,
    val notes: String = ""
)
