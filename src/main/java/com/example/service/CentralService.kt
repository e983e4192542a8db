package com.example.service

import com.example.data.sync.PanelClient
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Cliente del panel de la central:
 *
 *  - Pánico / incidente   -> novedad vía [PanelClient]. Devuelve el resultado
 *                            del envío.
 *  - GPS de unidad        -> posición EN VIVO ("EN_CURSO") vía [PanelClient].
 *  - Banderas de función  -> sin transporte remoto; no-op.
 */
class CentralService {

    companion object {
        const val TAG = "CentralService"

        @Volatile
        private var INSTANCE: CentralService? = null

        fun getInstance(): CentralService {
            // The second check inside the lock keeps racing callers from creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CentralService().also { INSTANCE = it }
            }
        }
    }

    /**
     * A failed send becomes a failed Result rather than an exception.
     */
    private fun resultado(ok: Boolean): Result<Unit> =
        if (ok) Result.success(Unit)
        else Result.failure(IllegalStateException("Sin conexión con el panel N.A.D."))

    /**
     * Envía alerta de pánico a la sala de control como novedad urgente.
     */
    suspend fun sendPanicAlert(
        alertId: String,
        guardId: String,
        guardName: String,
        notes: String,
        gpsLat: Double,
        gpsLng: Double,
        accuracyMeters: Float,
        speedKmh: Float,
        timestamp: String
    ): Result<Unit> {
        // Only a blank notes entry can be dropped; the other lines always have text. Readings are
        // truncated, not rounded, so 12.9 m shows as "12 m".
        val detalle = listOf(
            notes,
            "Precisión GPS: ${accuracyMeters.toInt()} m",
            "Velocidad: ${speedKmh.toInt()} km/h",
            "Hora del equipo: $timestamp"
        ).filter { it.isNotBlank() }.joinToString("\n")
        // If the name is blank, the author falls back to the guard id, but the subject still uses
        // the name.
        val ok = PanelClient.novedad(
            id = alertId,
            bucket = "PANICO",
            title = "BOTÓN DE PÁNICO — $guardName",
            body = detalle,
            sender = guardName.ifBlank { guardId },
            priority = "URGENTE",
            lat = gpsLat,
            lng = gpsLng
        )
        return resultado(ok)
    }

    /**
     * Envía notificación de incidente a la sala de control como novedad asíncrona.
     */
    suspend fun sendIncidentReport(
        reportId: String,
        title: String,
        description: String,
        severity: String,
        category: String,
        sectorLot: String,
        gpsLat: Double,
        gpsLng: Double,
        forensicHash: String,
        authorName: String,
        authorRole: String,
        timestamp: String
    ): Result<Unit> {
        // Blank category, sector or description lines are dropped. The hash line always stays,
        // keeping at most its first 16 characters; a shorter hash is kept whole.
        val detalle = listOf(
            category,
            sectorLot,
            description,
            "Informa: $authorName ($authorRole)",
            "Huella de integridad: ${forensicHash.take(16)}"
        ).filter { it.isNotBlank() }.joinToString("\n")
        // Severity is uppercased locale-invariantly before matching, so "alta" or "crítica" also
        // count as urgent; any other value, including blank, is sent as NORMAL.
        val esUrgente = severity.uppercase() in setOf("CRITICAL", "HIGH", "ALTA", "CRITICA", "CRÍTICA")
        val ok = PanelClient.novedad(
            id = reportId,
            bucket = "INCIDENTE",
            title = title,
            body = detalle,
            sender = authorName,
            priority = if (esUrgente) "URGENTE" else "NORMAL",
            lat = gpsLat,
            lng = gpsLng
        )
        return resultado(ok)
    }

    // Sesiones de tracking activas: sessionId -> (unidad, operador, inicio).
    private data class Sesion(val unitLabel: String, val operatorName: String, val inicio: Long)
    private val sesiones = ConcurrentHashMap<String, Sesion>()

    /**
     * Inicia/actualiza la sesión de GPS en vivo y emite una posición inicial. Cada
     * fijo posterior ([updateGpsTelemetry]) envía otra posición al mapa de la
     * central.
     */
    suspend fun startGpsTrackingSession(
        sessionId: String,
        unitId: String,
        unitLabel: String,
        operatorName: String,
        initialLat: Double,
        initialLng: Double,
        timestamp: String
    ): Result<Unit> {
        /**
         * A blank label falls back to the unit id. Each position carries its own send time as
         * ultimoPingMillis.
         */
        val sesion = Sesion(unitLabel.ifBlank { unitId }, operatorName, System.currentTimeMillis())
        /**
         * The session is stored before sending, so it stays registered even if the send fails.
         * Reusing an id replaces the earlier session.
         */
        sesiones[sessionId] = sesion
        val ok = PanelClient.posicionEnVivo(
            sessionId = sessionId,
            operatorName = sesion.operatorName,
            unitLabel = sesion.unitLabel,
            estado = "EN_CURSO",
            latitud = initialLat,
            longitud = initialLng,
            ultimoPingMillis = sesion.inicio
        )
        return resultado(ok)
    }

    /** Cada fijo GPS llega aquí y se publica como posición en vivo de la sesión. */
    suspend fun updateGpsTelemetry(
        sessionId: String,
        lat: Double,
        lng: Double,
        speedKmh: Float,
        headingDegrees: Float
    ): Result<Unit> {
        // Sin sesión registrada se usa una genérica, sin guardarla.
        val sesion = sesiones[sessionId] ?: Sesion("Unidad", "Operador", System.currentTimeMillis())
        // Actualización silenciosa: refresca el punto en vivo del mapa.
        val ok = PanelClient.posicionEnVivo(
            sessionId = sessionId,
            operatorName = sesion.operatorName,
            unitLabel = sesion.unitLabel,
            estado = "EN_CURSO",
            latitud = lat,
            longitud = lng,
            ultimoPingMillis = System.currentTimeMillis()
        )
        return resultado(ok)
    }

    /**
     * Banderas de función remotas: sin transporte remoto, emite un mapa vacío
     * (se mantiene la config local).
     */
    fun observeRemoteFeatureFlags(): Flow<Map<String, Any>> {
        // Emits one empty map, then completes.
        return flowOf(emptyMap<String, Any>())
    }

    /**
     * Actualiza la configuración de Banderas remotas. Sin transporte remoto:
     * no envía nada y devuelve éxito.
     */
    suspend fun updateRemoteFeatureFlags(flagsMap: Map<String, Any>): Result<Unit> {
        // flagsMap is ignored.
        return Result.success(Unit)
    }
}
