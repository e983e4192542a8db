/*
 * Records one panic alert; status defaults to DISPATCHED and notes to empty when omitted.
 */
package com.example.model

data class PanicAlert(
    val alertId: String,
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
