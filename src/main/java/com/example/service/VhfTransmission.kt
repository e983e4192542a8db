/*
 * Holds one transmission record; audio link and transcript default to empty, the waveform to eight
 * fixed samples, and priority to NORMAL.
 */
package com.example.service

data class VhfTransmission(
    val transmissionId: String,
    val channelId: String,
    val channelName: String,
    val senderId: String,
    val senderName: String,
    val senderRole: String,
    val timestamp: String,
    val durationSeconds: Int,
    val audioUrl: String = "",
    val transcript: String = "",
    val audioWaveform: List<Float> = listOf(0.2f, 0.5f, 0.8f, 0.6f, 0.9f, 0.4f, 0.7f, 0.3f),
    val priority: String = "NORMAL"
)
