package com.example.model

// =========================================================
// CHECKPOINTS DE PATRULLAJE & LOGS (trazabilidad GPS ligada al sistema)
// =========================================================
data class PatrolLog(
    val logId: String,
    val systemId: String = "N.A.D. INTELLIGENT SECURITY CONTROL",
    val guardId: String,
    val checkpointCode: String,
    val checkpointName: String,
    val gpsLat: Double,
    val gpsLng: Double,
    val verifiedAt: String,
    val tamperProofHash: String,
    val verificationMethod: String = "QR / NFC",
    val syncStatus: SyncStatus = SyncStatus.SYNCED
)
