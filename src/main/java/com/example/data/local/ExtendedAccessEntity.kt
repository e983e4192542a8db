package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * ticketId is the primary key, so inserting the same ticket again replaces the stored row instead
 * of adding another.
 */
@Entity(tableName = "extended_access_records")
data class ExtendedAccessEntity(
    @PrimaryKey val ticketId: String,
    val categoryCode: String,
    val personDni: String,
    val personName: String,
    val targetLot: String,
    val authorizedBy: String,
    val company: String,
    val vehiclePlate: String?,
    val vehicleType: String,
    val hasDocRetained: Boolean, // True while an identity document is held; cleared on exit
    val toolsDeclared: String,
    val entryTimestamp: String,
    val exitTimestamp: String?, // Null until the exit is recorded
    val status: String, // Set to "EGRESADO" on exit
    val guardId: String,
    val gateName: String,
    val qrCodePayload: String
)
