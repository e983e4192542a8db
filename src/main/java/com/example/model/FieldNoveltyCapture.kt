/*
 * Immutable value for one capture: position, motion, identifiers, note, checksum and the quality
 * mode used.
 */
package com.example.model

/**
 * Only the last three fields have defaults, so callers must supply every other value.
 */
data class FieldNoveltyCapture(
    val id: String,
    val timestamp: String,
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double,
    val speedKmh: Float,
    val headingDegrees: Float,
    val operatorId: String,
    val unitId: String,
    val note: String,
    val sha256Checksum: String,
    val qualityMode: FieldQualityMode,
    val isCriticalPoint: Boolean = false,
    val localUri: String? = null,
    val syncStatus: String = "GUARDADO_LOCAL"
)
