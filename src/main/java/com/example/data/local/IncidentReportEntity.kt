/*
 * Room row for incident_reports keyed by reportId; coordinates are doubles, everything else text,
 * and severity and syncStatus default to CRITICAL and SYNCED.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "incident_reports")
data class IncidentReportEntity(
    @PrimaryKey val reportId: String,
    val title: String,
    val description: String,
    val photoUri: String,
    val cloudStorageUrl: String,
    val forensicHash: String,
    val timestamp: String,
    val gpsLat: Double,
    val gpsLng: Double,
    val guardId: String,
    val severity: String = "CRITICAL",
    val syncStatus: String = "SYNCED"
)
