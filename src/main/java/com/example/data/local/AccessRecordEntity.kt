/*
 * Describes one access_records row keyed by ticketId, so inserting a second record with the same
 * ticketId replaces the first; callers may omit the last four fields.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "access_records")
data class AccessRecordEntity(
    @PrimaryKey val ticketId: String,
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
