package com.example.model

/**
 * Estado del sistema de grabación autenticada y chaleco táctico.
 * @property videoResolution Resolución de captura.
 * @property framerateFps Velocidad de fotogramas por segundo.
 * @property videoCodec Formato de compresión de video.
 * @property audioCodec Formato de sonido y frecuencia.
 * @property streamingBitrateKbps Ancho de banda de transmisión del stream activo.
 * @property streamingLatencyMs Latencia promedio de la transmisión.
 * @property bufferedOfflineChunks Bloques en caché pendientes de subida (cuando la red cae).
 * @property isVestLockScreenActive Bloqueo de la pantalla del chaleco.
 * @property forensicFileHash Hash SHA-256 del archivo forense activo.
 */
data class TacticalBodycamState(
    val isProcedureActive: Boolean = false,
    val isLocalRecording: Boolean = false,      // Graba video localmente
    val isStreamingLive: Boolean = false,       // Transmite video en vivo
    val procedureType: TacticalProcedureType = TacticalProcedureType.PATRULLAJE_PREVENTIVO,
    val procedureTitle: String = "PROCEDIMIENTO TÁCTICO MOTO-01",
    val durationSeconds: Int = 0,
    
    // Capacidades de captura
    val videoResolution: String = "1080p FHD (1920x1080) @ 30fps",
    val framerateFps: Int = 30,
    val videoCodec: String = "H.264 / AVC Hardware Encoded",
    val audioCodec: String = "AAC-LC 128 kbps (48.0 kHz)",
    
    // Estado de Transmisión
    val streamingProtocol: String = "WebRTC Ultra-Low Latency (Adaptive 720p)",
    val networkStatus: NetworkSignalStatus = NetworkSignalStatus.CELULAR_5G,
    val streamingBitrateKbps: Int = 2650,
    val streamingFps: Int = 30,
    val streamingLatencyMs: Int = 135,
    
    // Almacenamiento
    val localStorageUsedMb: Double = 0.0,
    val bufferedOfflineChunks: Int = 0,
    
    // Chaleco táctico & Seguridad
    val isVestLockScreenActive: Boolean = false,
    val forensicFileHash: String = "E3B0C44298FC1C149AFBF4C8996FB92427AE41E4649B934CA495991B7852B855",
    val evidenceFileId: String = "EV-BODYCAM-001",
    
    // Identificación Personal
    val operatorId: String = "NAD-G-9021",
    val operatorName: String = "Of. Julián Ortega",
    val vehicleId: String = "MOTO-PATRULLA-01",
    
    // GPS y telemetría para la marca de agua
    val currentGpsLat: Double = -26.8241,
    val currentGpsLng: Double = -65.2226,
    val currentSpeedKmh: Float = 34.5f,
    val watermarkTimestamp: String = "2026-09-21 16:22:15 UTC"
)
