/*
 * Room entity for one row of the patrol_logs table, keyed by logId.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * systemId, verificationMethod and syncStatus have defaults, so a new row starts with syncStatus
 * LOCAL_PENDING unless the caller sets another value.
 */
@Entity(tableName = "patrol_logs")
data class PatrolLogEntity(
    @PrimaryKey val logId: String,
    val systemId: String = "EXAMPLE PATROL SYSTEM",
    val guardId: String,
    val checkpointCode: String,
    val checkpointName: String,
    val gpsLat: Double,
    val gpsLng: Double,
    val verifiedAt: String,
    val tamperProofHash: String,
    val verificationMethod: String = "QR / NFC",
    val syncStatus: String = "LOCAL_PENDING"
)
