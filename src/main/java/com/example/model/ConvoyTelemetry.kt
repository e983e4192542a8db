/*
 * Holds one immutable snapshot of convoy telemetry, with defaults on every field so a no-argument
 * call yields a complete sample.
 */
package com.example.model

data class ConvoyTelemetry(
    val leadVehicleId: String = "ALFA-1 (Blindado VIP)",
    val escortVehicleId: String = "BRAVO-2 (Escolta Táctica)",
    val tetherDistanceMeters: Float = 22.4f,
    val maxTetherThresholdMeters: Float = 45f,
    val corridorRouteName: String = "Corredor Táctico Ruta 9 - Sector Norte",
    val corridorDeviationMeters: Float = 3.2f,
    val isCorridorDeviated: Boolean = false,
    val jammerSignalIntegrity: Int = 98,
    val antiJammerHeartbeatPings: Long = 14208L,
    val convoySpeedKmh: Int = 58,
    val lastPingTimestamp: String = "2026-09-19T22:04:12Z"
)
