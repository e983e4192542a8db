/*
 * Holds one VHF channel's identity, frequency text and admin flags as an immutable value.
 */
package com.example.service

/**
 * Omitted arguments default to encrypted, not muted, with four active units.
 */
data class VhfChannel(
    val id: String,
    val code: String,
    val name: String,
    val frequencyMhz: String,
    val sectorDescription: String,
    val isEncrypted: Boolean = true,
    val isMutedByAdmin: Boolean = false,
    val activeUnitsCount: Int = 4
)
