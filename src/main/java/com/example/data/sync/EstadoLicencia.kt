/*
 * Holds a suspension flag and message; defaults mean not suspended.
 */
package com.example.data.sync

data class EstadoLicencia(
    val suspendida: Boolean = false,
    val mensaje: String = ""
)
