package com.example.model

// =========================================================
// GUARDIÁN DE SEGURIDAD (Activos y Cuadros de Guardia)
// =========================================================
data class SecurityGuard(
    val guardId: String,
    val fullName: String,
    val dni: String,
    val role: UserRole,
    val assignedPostId: String,
    val assignedPostName: String,
    val currentShift: String,
    val status: String,
    val phone: String,
    val uniformScore: Float = 4.8f,
    val assignedSector: String = "Sector Country General",
    val radioChannel: String = "VHF-TAC-01"
)
