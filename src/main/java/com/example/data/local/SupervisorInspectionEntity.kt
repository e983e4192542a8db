/*
 * Describes one row of the Room table supervisor_inspections: who inspected which post and guard
 * on duty, four integer ratings, a float overallScore, free-text notes and a forensicHash string,
 * keyed by inspectionId.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "supervisor_inspections")
data class SupervisorInspectionEntity(
    @PrimaryKey val inspectionId: String,
    val supervisorId: String,
    val supervisorName: String,
    val postId: String,
    val postName: String,
    val guardOnDutyId: String,
    val guardOnDutyName: String,
    val timestamp: String,
    val uniformRating: Int,
    val vigilanceRating: Int,
    val equipmentRating: Int,
    val postCleanlinessRating: Int,
    val overallScore: Float,
    val observations: String,
    val actionTaken: String,
    val forensicHash: String
)
