/*
 * Holds one incident report as an immutable Kotlin data class; only the identifier, title,
 * description and timestamp are required.
 */
package com.example.model

/**
 * Any omitted argument takes its fixed default, so reports built without location or guard data
 * all share the same preset coordinates and identifiers unless a caller replaces them through
 * copy().
 */
data class IncidentReport(
    val reportId: String,
    val title: String,
    val description: String,
    val photoUri: String = "",
    val cloudStorageUrl: String = "",
    val forensicHash: String = "",
    val timestamp: String,
    val gpsLat: Double = -26.8241,
    val gpsLng: Double = -65.2226,
    val guardId: String = "NAD-G-9021",
    val severity: String = "CRITICAL",
    val syncStatus: String = "SYNCED",
    val category: String = "SEGURIDAD_PERIMETRAL",
    val sectorLot: String = "Sector General / Country Club",
    val authorName: String = "Operador Táctico",
    val authorRole: String = "Guardia de Perímetro",
    val radioChannel: String = "VHF-TAC-04",
    val deviceFingerprint: String = "DEV-NAD-SEC-0921"
)
