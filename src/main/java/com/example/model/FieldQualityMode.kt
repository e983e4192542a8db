/*
 * Two fixed capture presets, each pairing a code with display labels and a frame rate.
 */
package com.example.model

enum class FieldQualityMode(
    val code: String,
    val title: String,
    val resolutionLabel: String,
    val bitrateLabel: String,
    val fps: Int
) {
    /**
     * Runs at 24 fps, against 30 for EVIDENCIA_HD.
     */
    RAPIDO_480P("SD_480P", "Modo Rápido (Bajo Ancho de Banda)", "640x480 SD", "1.2 Mbps H.264 (Compresión Alta / Envío Ágil)", 24),
    EVIDENCIA_HD("FHD_1080P", "Modo Evidencia Forense (HD / Detalle)", "1920x1080 FHD", "6.5 Mbps H.264 / AAC (Máximo Detalle Judicial)", 30)
}
