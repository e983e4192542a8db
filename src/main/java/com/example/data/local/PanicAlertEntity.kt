/*
 * Room row for panic_status keyed by alertId; unless given, status starts as DISPATCHED and notes
 * as empty.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "panic_status")
data class PanicAlertEntity(
    @PrimaryKey val alertId: String,
    val origin: String,
    val severity: String,
    val duressCodeFlag: Boolean,
    val streamingFeedActive: Boolean,
    val lat: Double,
    val lng: Double,
    val triggeredAt: String,
    val status: String = "DISPATCHED",
    val notes: String = ""
)
