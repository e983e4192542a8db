/*
 * Holds one recorded track point with position, speed, heading and time; the critical flag and
 * note default to off and empty.
 */
package com.example.model

data class FieldBreadcrumb(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double,
    val speedKmh: Float,
    val headingDegrees: Float,
    val timestamp: String,
    val isCriticalPoint: Boolean = false,
    val note: String = ""
)
