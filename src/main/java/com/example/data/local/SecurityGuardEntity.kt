package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by guardId; assignedPostId and assignedPostName are kept side by side and must be
 * written together.
 */
@Entity(tableName = "security_guards")
data class SecurityGuardEntity(
    @PrimaryKey val guardId: String,
    val fullName: String,
    val dni: String, // Identity document number
    val roleCode: String,
    val assignedPostId: String, // which post they are currently attached to
    val assignedPostName: String, // friendly name of that post
    val currentShift: String,
    val status: String,
    val phone: String,
    val uniformScore: Float,
    val assignedSector: String,
    val radioChannel: String
)
