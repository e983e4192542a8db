/*
 * Enumerates the five staff roles, each with a three-letter code, a display title and a summary of
 * its duties.
 */
package com.example.model

/**
 * The codes are distinct, so a role can be found again from its code by searching values().
 */
enum class UserRole(val code: String, val title: String, val description: String) {
    SUPERVISOR("SUP", "Supervisor / Gerencia", "Fiscalización global, turnos, francos y reportes"),
    PORTERIA_ACCESOS("ACC", "Portería / Acceso Principal", "Control vehicular, peatonal, visitas y entregas"),
    PUESTO_FIJO_PERIMETRAL("PER", "Puesto Fijo Perimetral", "Garitas fijas, control de boyeros y sensores"),
    MOTORISTA("MOT", "Motorista de Patrulla", "Patrullaje móvil, respuesta a alarmas y escoltas"),
    RONDIN("RON", "Rondín Táctico", "Checkpoints QR/NFC y rondas a pie")
}
