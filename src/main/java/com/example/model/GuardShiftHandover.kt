/*
 * Holds one record of a guard post passing from an outgoing to an incoming guard, with flags for
 * handed-over equipment and the pending orders. Omitted arguments fall back to defaults where
 * every item is delivered.
 */
package com.example.model

/**
 * Timestamp and statuses are plain strings, so nothing checks their format.
 */
data class GuardShiftHandover(
    val handoverId: String,
    val postId: String,
    val postName: String,
    val outgoingGuardId: String,
    val outgoingGuardName: String,
    val incomingGuardId: String,
    val incomingGuardName: String,
    val timestamp: String,
    val handyVhfStatus: String = "OPERATIVO_BATERIA_100%",
    val keysDelivered: Boolean = true,
    val flashlightDelivered: Boolean = true,
    val armorVestDelivered: Boolean = true,
    val pendingOrders: String = "Sin novedades graves pendientes. Alerta por lluvia nocturna en sector sur.",
    val cryptoSeal: String = "",
    val status: String = "FIRMADO_CONFORME"
)
