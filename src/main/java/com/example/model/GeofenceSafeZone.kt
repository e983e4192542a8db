/*
 * Immutable circular zone, a center point plus radiusMeters, active by default with zoneType
 * COUNTRY_CLUB.
 */
package com.example.model

data class GeofenceSafeZone(
    val id: String,
    val name: String,
    val description: String,
    val centerLat: Double,
    val centerLng: Double,
    val radiusMeters: Float,
    val zoneType: String = "COUNTRY_CLUB",
    val isActive: Boolean = true
)
