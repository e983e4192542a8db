/*
 * Immutable bodycam recording metadata (procedure, timing, file size, checksum, operator, vehicle,
 * location, sync state); every field is a String except fileSizeMb.
 */
package com.example.model

data class BodycamEvidenceRecord(
    val recordId: String,
    val title: String,
    val procedureType: String,
    val startedAt: String,
    val durationFormatted: String,
    val resolution: String,
    val fileSizeMb: Double,
    val sha256Checksum: String, // Cryptographic seal
    val operatorId: String,
    val vehicleId: String,
    val gpsCoordinates: String,
    val syncStatus: String
)
