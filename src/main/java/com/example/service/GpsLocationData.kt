package com.example.service

/**
 * One GNSS fix as TacticalGpsManager publishes it. Speed is already in km/h; fixTimeMs is the fix's
 * own time in epoch milliseconds, 0 when there is no real fix yet (readers refuse fixes older than
 * a minute, so the placeholder never passes as fresh).
 */
data class GpsLocationData(
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double,
    val accuracyMeters: Float,
    val speedKmh: Float,
    val bearing: Float = 0.0f,
    val isGpsLocked: Boolean,
    val providerName: String,
    val timestampString: String,
    val fixTimeMs: Long = 0L,
    val isMock: Boolean = false
)
