/*
 * Immutable snapshot of one security post, with its assigned guard, shift and radio channel.
 */
package com.example.model

/**
 * Inspection score, pending count and location take defaults when they are omitted.
 */
data class SecurityPost(
    val postId: String,
    val name: String,
    val category: String,
    val assignedGuardId: String,
    val assignedGuardName: String,
    val coverageStatus: String,
    val radioChannel: String,
    val currentShift: String,
    val lastInspectionScore: Float = 5.0f,
    val pendingNovedadesCount: Int = 0,
    val locationDescription: String = "Av. Principal y Acceso Norte"
)
