/*
 * Holds one operator's identity, assigned perimeter, radio channel, battery level and geofence
 * state as an immutable value, with every field defaulted.
 */
package com.example.model

data class TacticalOperator(
    val userId: String = "NAD-G-9021",
    val fullName: String = "Operador Táctico",
    val assignedPerimeter: String = "Objetivo Delta 1",
    val lastHeartbeat: String = "2026-09-19T22:00:00Z",
    val status: String = "ACTIVE",
    val radioChannel: String = "VHF-TAC-04",
    val batteryPct: Int = 94,
    val isGeofenceBreached: Boolean = false
)
