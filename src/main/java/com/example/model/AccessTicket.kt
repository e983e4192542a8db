/*
 * Describes one visitor's entry, with a blacklist flag and an optional reason.
 */
package com.example.model

/**
 * Nothing here ties blacklistReason to isBlacklisted being true.
 */
data class AccessTicket(
    val ticketId: String,
    val visitorDni: String,
    val visitorName: String,
    val targetLot: String,
    val authorizedBy: String,
    val entryTimestamp: String,
    val status: String,
    val vehiclePlate: String? = null,
    val isBlacklisted: Boolean = false,
    val blacklistReason: String? = null,
    val qrCodePayload: String = ""
)
