/*
 * Defines the four groupings of feature flags, each with a display title and description.
 */
package com.example.model

/**
 * Each constant fixes its text at declaration; name and ordinal follow declaration order.
 */
enum class FeatureFlagCategory(val title: String, val description: String) {
    BODYCAM_VIDEO("Bodycam & Video Táctico", "Parámetros de resolución, streaming WebRTC y grabación local"),
    RADIO_COMMS("Comunicaciones & Radio VHF", "Permisos de transmisión por voz PTT y canales forzados"),
    CUSTODIA_VIP("Custodia & Convoy de Tránsito", "Umbrales de atadura virtual, botones de pánico y actas"),
    TELEMETRIA_GPS("Telemetría Satelital & Red", "Frecuencia de pings GPS y sincronización de buffer offline")
}
