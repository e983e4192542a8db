/*
 * One sensor's availability and status text, treated as critical unless set otherwise.
 */
package com.example.model

data class FieldSensorDiagnostic(
    val name: String,
    val isAvailable: Boolean,
    val statusText: String,
    val detailReason: String? = null,
    val isCritical: Boolean = true
)
