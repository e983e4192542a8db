/*
 * Immutable record of a flagged person; flagIssuer defaults to "SOC Intelligence" when omitted.
 */
package com.example.model

data class BlacklistEntry(
    val dni: String,
    val fullName: String,
    val threatLevel: String,
    val reason: String,
    val incidentDate: String,
    val flagIssuer: String = "SOC Intelligence"
)
