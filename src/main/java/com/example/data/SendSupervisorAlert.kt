/*
 * Sends a supervision notice to the panel, marking it urgent or normal from the priority text.
 */
package com.example.data

import com.example.data.sync.PanelClient

// Envía novedad de supervisión al panel cloud.
internal suspend fun sendSupervisorAlert(
    title: String,
    details: String,
    repository: TacticalSecurityRepository,
    priority: String
) {
    // Uppercased first, so "high" matches and gives URGENTE; anything else, e.g. "MEDIUM", gives
    // NORMAL.
    val urgente = priority.uppercase() in setOf("CRITICAL", "HIGH", "ALTA", "CRITICA", "CR\u00cdTICA")
    PanelClient.novedad(
        id = "sup-${System.currentTimeMillis()}",
        bucket = "SUPERVISION",
        title = title,
        body = details,
        sender = repository._operator.value.fullName,
        priority = if (urgente) "URGENTE" else "NORMAL",
    )
}
