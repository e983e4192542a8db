/*
 * Immutable record pairing an asset position with a zone's center and radius, plus the distance
 * values.
 */
package com.example.model

/**
 * If omitted, status is ACTIVE_BREACH and syncedAt is the epoch milliseconds when each instance is
 * constructed.
 */
data class GeofenceBreachEvent(
    val breachId: String,
    val safeZoneId: String,
    val safeZoneName: String,
    val assetName: String,
    val currentLat: Double,
    val currentLng: Double,
    val safeCenterLat: Double,
    val safeCenterLng: Double,
    val safeRadiusMeters: Float,
    val distanceFromCenterMeters: Float,
    val breachMeters: Float,
    val timestamp: String,
    val operatorId: String,
    val status: String = "ACTIVE_BREACH",
    val syncedAt: Long = System.currentTimeMillis()
)
