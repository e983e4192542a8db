/*
 * Fixed set of sheet export kinds, each carrying a display title.
 */
package com.example.model

/**
 * title holds the readable label, and the constant name stays the key.
 */
enum class SheetExportType(val title: String) {
    TURNOS_Y_FRANCOS("Planilla de Turnos y Francos"),
    ASISTENCIA_Y_HORAS("Control de Asistencia y Puntualidad"),
    LIBRO_NOVEDADES("Libro Digital de Novedades"),
    REGISTRO_ACCESOS("Registro Integral de Accesos Country")
}
