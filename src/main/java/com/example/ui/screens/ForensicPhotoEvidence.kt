/*
 * Holds one photo evidence record with its hash, position, camera settings and notes.
 */
package com.example.ui.screens

/**
 * Only plateRecognized may be null, and it defaults to null when omitted.
 */
data class ForensicPhotoEvidence(
    val evidenceId: String,
    val timestamp: String,
    val sha256Hash: String,
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double,
    val filterUsed: TacticalCameraFilter,
    val zoomLevel: String,
    val notes: String,
    val plateRecognized: String? = null
)
