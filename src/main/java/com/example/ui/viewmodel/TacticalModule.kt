/*
 * Lists the app's tactical modules, each with a hand-set index, a short title and a full display
 * title.
 */
package com.example.ui.viewmodel

/**
 * The index is set by hand and equals each entry's ordinal, 0 through 11, so adding or reordering
 * entries requires renumbering to keep that match.
 */
enum class TacticalModule(val index: Int, val shortTitle: String, val fullTitle: String) {
    SUPERVISION(0, "Supervisión", "Panel de Control de Supervisión (Gerencia / Operaciones)"),
    PATROL(1, "M1: Patrulla", "N.A.D. - Módulo 1: Patrullas & Rondines"),
    ACCESS(2, "M2: Accesos", "N.A.D. - Módulo 2: Control de Accesos & Visitas"),
    MOTORISTA(3, "Motorista", "N.A.D. - Panel Motorista Country & Barrios Privados"),
    INTELLIGENCE(4, "Libro Guardia", "N.A.D. - Libro Digital de Guardia & Novedades"),
    VIP_SHIELD(5, "VIP Shield", "N.A.D. - Módulo 3: VIP Tactical Shield & Duress"),
    CONVOY(6, "Convoy", "N.A.D. - Módulo 4: Custodia en Tránsito & Convoy"),
    SOC_DASHBOARD(7, "SOC Central", "N.A.D. - SOC Command Center & Telemetría"),
    RADIO_VHF(8, "Radio PTT", "N.A.D. - Radio VHF / Push-to-Talk Táctico"),
    CAMERA_TACTICAL(9, "Cámara", "N.A.D. - Visor & Cámara Táctica de Evidencia"),
    SECURITY_MATRIX(10, "Matrices Seg.", "N.A.D. - Matrices de Seguridad & Protocolos DEFCON"),
    FIELD_CONTROL(11, "Terreno", "N.A.D. - Control y Registro en Terreno (Custodias & Motoristas)")
}
