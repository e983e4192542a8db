/*
 * Defines four access kinds, each pairing a short code with a Spanish display title.
 */
package com.example.model

enum class AccessCategory(val code: String, val title: String) {
    VISITA_PROPIETARIO("VISITA", "Visitas y Propietarios"),
    DELIVERY_CADETE("DELIVERY", "Deliveries y Cadetes"),
    MANTENIMIENTO_SERVICIO("SERVICIO", "Mantenimiento y Servicios"),
    OBRA_CONSTRUCCION("OBRA", "Obras y Terciarizados")
}
