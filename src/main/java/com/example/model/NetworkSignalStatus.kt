/*
 * Enumerates network link states, each pairing a display label and theme colour with nominal
 * bitrate and latency figures.
 */
package com.example.model

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert

enum class NetworkSignalStatus(
    val label: String,
    val color: Color,
    val defaultBitrateKbps: Int,
    val defaultLatencyMs: Int
) {
    CELULAR_5G("5G Táctico Ultra-Banda", tacticalGreenActive, 2800, 110),
    CELULAR_4G_LTE("4G LTE Estable", tacticalCyanAccent, 1850, 195),
    /**
     * Offline reports zero for both bitrate and latency.
     */
    OFFLINE_SIN_COBERTURA("OFFLINE / ZONA SOMBRA (BUFFER LOCAL)", tacticalRedAlert, 0, 0)
}
