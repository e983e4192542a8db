/*
 * Groups permission, GPS hardware and context flags with per-sensor diagnostics; permissions start
 * false, while hardware and context start true.
 */
package com.example.model

/**
 * isAllActive is a stored field, not computed from the other flags.
 */
data class FieldSensorMasterState(
    val isCameraGranted: Boolean = false,
    val isMicGranted: Boolean = false,
    val isGpsGranted: Boolean = false,
    val isGpsHardwareEnabled: Boolean = true,
    val isSecureContext: Boolean = true,
    val isAllActive: Boolean = false,
    val diagnostics: List<FieldSensorDiagnostic> = emptyList()
)
