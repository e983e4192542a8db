/*
 * Holds one incident record with a severity label, an integer risk score and a hash, none of them
 * checked.
 */
package com.example.model

data class IncidentIntelligence(
    val id: String,
    val title: String,
    val sector: String,
    val severity: String,
    val riskScore: Int,
    val timestamp: String,
    val description: String,
    val forensicHash: String
)
