package com.example.data.local

/**
 * Timestamp stays text; isCriticalLowBattery is stored, never computed from batteryPct.
 */
data class TelemetryHeartbeatEntity(
    val heartbeatId: String,
    val timestamp: String,
    val batteryPct: Int,
    val isCriticalLowBattery: Boolean,
    val operatorId: String,
    val lat: Double,
    val lng: Double,
    val dispatchMessage: String
)
