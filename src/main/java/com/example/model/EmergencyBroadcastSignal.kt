/*
 * Holds one emergency broadcast as an immutable value: ids, GPS position and accuracy, operator,
 * channel and status details. Defaults fill every field except the two ids, the coordinates and
 * the timestamp.
 */
package com.example.model

/**
 * syncedAt's default is read from System.currentTimeMillis() at each construction, but copy()
 * carries over the existing value. timestamp stays a caller-supplied String.
 */
data class EmergencyBroadcastSignal(
    val broadcastId: String,
    val alertId: String,
    val origin: String = "HIGH_PRIORITY_PANIC", // Origin keyword
    val severity: String = "CRITICAL_PRIORITY_1", // Severity level
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 482.3,
    val accuracyMeters: Float = 2.4f,
    val timestamp: String,
    val operatorId: String = "NAD-G-9021",
    val operatorName: String = "Operador Táctico",
    val status: String = "BROADCASTING",
    val radioChannel: String = "VHF-TAC-04 (156.800 MHz)", // Assigned tactical radio channel
    val emergencyMessage: String = "🚨 SEÑAL DE PÁNICO DE ALTA PRIORIDAD - TRANSMISIÓN EN VIVO A SOC",
    val isRealTimeGpsLocked: Boolean = true,
    val firestoreDocumentPath: String = "nad_emergency_broadcasts",
    val syncedAt: Long = System.currentTimeMillis()
)
