/*
 * Room entity holding one telemetry heartbeat: battery state, operator, coordinates and dispatch
 * message.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by heartbeatId; timestamp stays a String.
 */
@Entity(tableName = "soc_telemetry_heartbeats")
data class TelemetryHeartbeatEntity(
    @PrimaryKey val heartbeatId: String,
    val timestamp: String,
    val batteryPct: Int,
    val isCriticalLowBattery: Boolean,
    val operatorId: String,
    val lat: Double,
    val lng: Double,
    val dispatchMessage: String
)
