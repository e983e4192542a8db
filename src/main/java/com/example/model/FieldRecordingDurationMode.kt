/*
 * Recording-length presets: three timed bursts and one open-ended mode.
 */
package com.example.model

enum class FieldRecordingDurationMode(val title: String, val durationSeconds: Int?, val isAutoStop: Boolean) {
    BURST_30S("Ráfaga 30s", 30, true),
    BURST_60S("Ráfaga 60s", 60, true),
    BURST_180S("Ráfaga 3 min", 180, true),
    /**
     * The null duration goes with isAutoStop being false.
     */
    CONTINUOUS("Grabación Continua", null, false)
}
