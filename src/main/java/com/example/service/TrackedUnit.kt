package com.example.service

// --- 1. DATA MODELS ---

data class TrackedUnit(
    val unitId: String,
    val callsign: String,
    val unitType: String,
    val operatorName: String,
    val latitude: Double,
    val longitude: Double,
    val speedKmh: Float,
    val headingDegrees: Float,
    val batteryPct: Int,
    val radioChannel: String,
    val status: String,
    val assignedSector: String, // Zone tag
    val lastUpdateFormatted: String,
    val isEmergencyActive: Boolean = false,
    
    // Distance to the gate (in meters)
    val distanceToGateMeters: Float = 180f
)
