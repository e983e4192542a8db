/*
 * Immutable contingency protocol tied to a ThreatLevel and its required immediate actions; unless
 * given, isActivated is false and activatedAt null.
 */
package com.example.model

data class ContingencyProtocol(
    val id: String,
    val code: String,
    val title: String,
    val targetThreatLevel: ThreatLevel,
    val category: String,
    val triggerCondition: String,
    val requiredImmediateActions: List<String>,
    val assignedUnits: String,
    val isActivated: Boolean = false,
    val activatedAt: String? = null
)
