/*
 * Describes one Room row of the security_posts table, keyed uniquely by postId, holding a post's
 * guard assignment, coverage status, radio channel, shift, inspection score and pending count.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "security_posts")
data class SecurityPostEntity(
    @PrimaryKey val postId: String,
    val name: String,
    val category: String,
    val assignedGuardId: String,
    val assignedGuardName: String,
    val coverageStatus: String,
    val radioChannel: String,
    val currentShift: String,
    val lastInspectionScore: Float,
    val pendingNovedadesCount: Int,
    val locationDescription: String
)
