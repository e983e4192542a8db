/*
 * Lists the fixed set of tactical procedures, each bundling a display title, a short code, a
 * Material icon and a priority label, so one constant supplies all of its presentation data.
 */
package com.example.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.NotificationImportant
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Priority is free text, not an ordered type, so ranking procedures by urgency needs its own
 * mapping; ordinal follows declaration order, which puts CUSTODIA_TRANSITO (ALTA) after
 * PERSECUCION_ACTIVA (EXTREMA).
 */
enum class TacticalProcedureType(
    val title: String,
    val code: String,
    val icon: ImageVector,
    val priority: String
) {
    /**
     * Only this constant uses MEDIA, the lowest priority label in the set.
     */
    PATRULLAJE_PREVENTIVO(
        title = "Patrullaje Preventivo en Ruta",
        code = "PROC-PATROL",
        icon = Icons.Default.TwoWheeler,
        priority = "MEDIA"
    ),
    CONTROL_VEHICULAR(
        title = "Control Vehicular & Alcoholemia",
        code = "PROC-VEHICLE",
        icon = Icons.Default.DirectionsCar,
        priority = "ALTA"
    ),
    IDENTIFICACION_SOSPECHOSO(
        title = "Identificación de Persona / Sospechoso",
        code = "PROC-ID-PERSON",
        icon = Icons.Default.PersonSearch,
        priority = "ALTA"
    ),
    RESPUESTA_ALARMA_LOTE(
        title = "Respuesta a Alarma de Lote Country",
        code = "PROC-ALARM-LOT",
        icon = Icons.Default.NotificationImportant,
        priority = "CRÍTICA"
    ),
    /**
     * EXTREMA appears on this constant alone.
     */
    PERSECUCION_ACTIVA(
        title = "Persecución / Clausura de Perímetro",
        code = "PROC-PURSUIT",
        icon = Icons.Default.FlashOn,
        priority = "EXTREMA"
    ),
    CUSTODIA_TRANSITO(
        title = "Custodia VIP y Convoy en Movimiento",
        code = "PROC-CUSTODY",
        icon = Icons.Default.Security,
        priority = "ALTA"
    )
}
