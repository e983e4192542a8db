/*
 * Holds one access record: a ticket, its AccessCategory, the person, the target lot and optional
 * vehicle, company and tool details.
 */
package com.example.model

/**
 * Defaults let callers skip unused details, but entryTimestamp has none and must always be passed.
 */
data class AccessRecordDetails(
    val ticketId: String,
    val category: AccessCategory,
    val personDni: String,
    val personName: String,
    val targetLot: String,
    val authorizedBy: String,
    
    // Dynamic specific parameters
    val company: String = "",
    val vehiclePlate: String? = null,    // Patente
    val vehicleType: String = "Automóvil",
    val hasDocRetained: Boolean = false,
    val toolsDeclared: String = "",
    
    val entryTimestamp: String,
    val exitTimestamp: String? = null,
    val status: String = "ADMITIDO_EN_PREDIO",
    val guardId: String = "NAD-G-9021",
    val gateName: String = "Portería Principal",
    val qrCodePayload: String = ""
)
