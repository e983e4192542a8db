/*
 * Defines four alert levels ordered from normal operation to lockdown, each carrying its display
 * colour, patrol cadence, access policy and radio protocol, so switching the level switches every
 * rule together.
 */
package com.example.model

/**
 * Code numbers fall as severity rises, from DEFCON-4 for VERDE_NORMAL down to DEFCON-1 for
 * ROJO_LOCKDOWN, while ordinal rises from 0 to 3, so the two orderings run opposite.
 */
enum class ThreatLevel(
    val code: String,
    val title: String,
    val colorHex: Long,
    val description: String,
    val patrolCadenceMinutes: Int,
    val accessPolicy: String,
    val radioProtocol: String
) {
    /**
     * Every colorHex value has FF as the top byte of a 0xAARRGGBB word, meaning fully opaque.
     */
    VERDE_NORMAL(
        code = "DEFCON-4",
        title = "VERDE - NORMAL OPERATIVO",
        colorHex = 0xFF00E676L,
        description = "Operación regular. Control de accesos estándar, rondas preventivas cada 30 minutos.",
        patrolCadenceMinutes = 30,
        accessPolicy = "Estándar con DNI y validación de propietario",
        radioProtocol = "Canales abiertos en frecuencias regulares"
    ),
    AMARILLO_PRECAUCION(
        code = "DEFCON-3",
        title = "AMARILLO - PREVENTIVO / ALERTA",
        colorHex = 0xFFFFD600L,
        description = "Alerta preventiva por condiciones climáticas adversas, obras masivas o eventos en el vecindario.",
        patrolCadenceMinutes = 15,
        accessPolicy = "Revisión rigurosa de baúl, retención preventiva de documento y control fotográfico",
        radioProtocol = "Chequeo de comunicaciones cada 15 min y confirmación de puestos"
    ),
    NARANJA_TACTICO(
        code = "DEFCON-2",
        title = "NARANJA - ALERTA TÁCTICA",
        colorHex = 0xFFFF9100L,
        description = "Detección de actividad sospechosa en el perímetro o alarma de sensor boyero no resuelta.",
        patrolCadenceMinutes = 5,
        accessPolicy = "Cierre de accesos secundarios, admisión exclusiva con código QR validado",
        radioProtocol = "Prioridad táctica en Canal 2 (Motoristas) y Canal 4 (SOC)"
    ),
    /**
     * patrolCadenceMinutes is 0 here, unlike the positive intervals of the other levels, so any
     * code that divides by it or schedules rounds on it must handle this level separately.
     */
    ROJO_LOCKDOWN(
        code = "DEFCON-1",
        title = "ROJO - LOCKDOWN TOTAL",
        colorHex = 0xFFFF1744L,
        description = "Intrusión armada confirmada, coacción o emergencia de vida. Cierre hermético de portones.",
        patrolCadenceMinutes = 0,
        accessPolicy = "CIERRE TOTAL INMEDIATO - Barreras mecánicas y pincha-neumáticos activos",
        radioProtocol = "SILENCIO DE RADIO - Exclusivo para despacho QRF y coordinación con Policía 911"
    )
}
