/*
 * Defines the Room row for guard_handovers, keyed by handoverId. The three Booleans are stored as
 * integer columns and every other field as text, so re-inserting an existing handoverId replaces
 * the whole row.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "guard_handovers")
data class GuardHandoverEntity(
    @PrimaryKey val handoverId: String,
    val postId: String,
    val postName: String,
    val outgoingGuardId: String,
    val outgoingGuardName: String,
    val incomingGuardId: String,
    val incomingGuardName: String,
    val timestamp: String,
    val handyVhfStatus: String,
    val keysDelivered: Boolean,
    val flashlightDelivered: Boolean,
    val armorVestDelivered: Boolean,
    val pendingOrders: String,
    val cryptoSeal: String,
    val status: String
)
