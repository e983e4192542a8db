/*
 * Holds one checkpoint's identity, sector and coordinates; unless given, the interval is 30
 * minutes and lastVerifiedAt is null.
 */
package com.example.model

data class TacticalCheckpoint(
    val code: String,
    val name: String,
    val sector: String,
    val lat: Double,
    val lng: Double,
    val requiredIntervalMinutes: Int = 30,
    val lastVerifiedAt: String? = null
)
