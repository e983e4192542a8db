/*
 * Turns each outgoing record (patrol log, panic alert, emergency broadcast, chat message, incident
 * report, geofence breach) into one PanelClient.novedad call. Each call gets a fixed bucket plus a
 * title, body, sender and coordinates taken from the record's fields, and five of the six also set
 * a priority. The boolean that call returns passes through wrap, so every send method reports only
 * success or one generic failure. Chat and incident priorities come from upper-casing the field
 * with Locale.ROOT and matching it against fixed word sets; anything else becomes NORMAL. The
 * observe methods never contact the panel.
 */
package com.example.data.sync

import com.example.data.local.PanicAlertEntity
import com.example.data.local.PatrolLogEntity
import com.example.model.EmergencyBroadcastSignal
import com.example.model.GeofenceBreachEvent
import com.example.model.IncidentReport
import com.example.model.TacticalCommsMessage
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Implementación del repositorio de sincronización contra el Panel N.A.D.
 *
 * Cada envío se traduce en una novedad de [PanelClient]; el resultado booleano
 * del cliente se convierte en [Result]. Los flujos de bajada emiten una lista vacía.
 */
class PanelTacticalSyncRepository : TacticalCloudSyncRepository {

    /**
     * A true result becomes success(Unit), and false becomes a failure holding an
     * IllegalStateException with the same no-connection message every time. Callers therefore get
     * an identical exception for any false result, whatever caused it.
     */
    private fun wrap(ok: Boolean): SyncResult =
        if (ok) Result.success(Unit) else Result.failure(IllegalStateException("Sin conexión con el panel N.A.D."))

    /**
     * No priority is passed here, so the patrol entry gets whatever default novedad declares.
     * take(16) keeps at most the first 16 characters of tamperProofHash, and a shorter hash is
     * sent whole.
     */
    override suspend fun syncPatrolLogToCloud(log: PatrolLogEntity): SyncResult =
        wrap(
            PanelClient.novedad(
                id = log.logId, bucket = "RONDA",
                title = "Punto de control: ${log.checkpointName}",
                body = "Código ${log.checkpointCode} · ${log.verificationMethod}\n" +
                    "Verificación: ${log.tamperProofHash.take(16)}",
                sender = log.guardId,
                lat = log.gpsLat, lng = log.gpsLng,
            ),
        )

    /**
     * Blank fields are dropped before joining, so origin "APP", severity "" and notes "ok" give
     * the body "APP · ok". Priority is URGENTE whatever the severity is, and duressCodeFlag
     * changes only the title.
     */
    override suspend fun syncPanicAlertToCloud(alert: PanicAlertEntity): SyncResult =
        wrap(
            PanelClient.novedad(
                id = alert.alertId, bucket = "PANICO",
                title = if (alert.duressCodeFlag) "ALERTA DE COACCIÓN (código bajo amenaza)" else "BOTÓN DE PÁNICO",
                body = listOf(alert.origin, alert.severity, alert.notes).filter { it.isNotBlank() }.joinToString(" · "),
                sender = alert.origin, priority = "URGENTE",
                lat = alert.lat, lng = alert.lng,
            ),
        )

    /**
     * toInt truncates toward zero, so an accuracy of 12.9 m is shown as 12 m. A blank operatorName
     * falls back to operatorId as the sender.
     */
    override suspend fun syncEmergencyBroadcastToCloud(broadcast: EmergencyBroadcastSignal): SyncResult =
        wrap(
            PanelClient.novedad(
                id = broadcast.broadcastId, bucket = "PANICO",
                title = "EMERGENCIA: ${broadcast.origin}",
                body = "${broadcast.emergencyMessage}\nPrecisión GPS: ${broadcast.accuracyMeters.toInt()} m\nEstado: ${broadcast.status}",
                sender = if (broadcast.operatorName.isNotBlank()) broadcast.operatorName else broadcast.operatorId,
                priority = "URGENTE",
                lat = broadcast.latitude, lng = broadcast.longitude,
            ),
        )

    /** Mensaje de chat de flota; sin coordenadas. */
    override suspend fun syncTacticalCommsMessage(message: TacticalCommsMessage): SyncResult =
        wrap(
            PanelClient.novedad(
                id = message.messageId, bucket = "COMUNICACION",
                title = "Mensaje de ${message.senderName}",
                body = message.messageText,
                sender = message.senderName,
                priority = if (message.priority.uppercase(Locale.ROOT) in setOf("ALTA", "HIGH", "FLASH_TACTICAL")) "URGENTE" else "NORMAL",
            ),
        )

    /**
     * Reporte de incidente de campo. Si hay foto, se adjunta su miniatura y el
     * cuerpo incluye el inicio del hash forense del archivo.
     */
    override suspend fun syncIncidentReportToCloud(report: IncidentReport): SyncResult =
        wrap(
            PanelClient.novedad(
                id = report.reportId, bucket = "INCIDENTE",
                title = report.title,
                body = listOf(
                    report.category, report.sectorLot, report.description,
                    if (report.photoUri.isNotBlank()) "Foto de evidencia adjunta (SHA-256 del archivo: ${report.forensicHash.take(16)}…)" else "",
                ).filter { it.isNotBlank() }.joinToString("\n"),
                sender = report.authorName,
                priority = if (report.severity.uppercase(Locale.ROOT) in setOf("ALTA", "CRITICA", "CRÍTICA", "HIGH", "CRITICAL")) "URGENTE" else "NORMAL",
                lat = report.gpsLat, lng = report.gpsLng,
                attachments = listOfNotNull(PanelClient.miniaturaDeArchivo(report.photoUri)),
            ),
        )

    /** Salida de zona segura: se envía como novedad urgente de tipo ZONA. */
    override suspend fun syncGeofenceBreachToCloud(breach: GeofenceBreachEvent): SyncResult =
        wrap(
            PanelClient.novedad(
                id = breach.breachId, bucket = "ZONA",
                title = "Salida de zona segura: ${breach.assetName}",
                body = "Fuera de ${breach.safeZoneName} por ${breach.breachMeters.toInt()} m\nEstado: ${breach.status}",
                sender = breach.operatorId, priority = "URGENTE",
                lat = breach.currentLat, lng = breach.currentLng,
            ),
        )

    // ── Bajada: el panel no expone datos de vuelta; cada flujo emite una lista vacía ──

    override fun observeCloudPanicAlerts(): Flow<List<Map<String, Any>>> = flowOf(emptyList())

    /**
     * flowOf emits its single empty list and then completes, so a collector never sees later
     * updates from any of these observers.
     */
    override fun observeCloudPatrolLogs(): Flow<List<Map<String, Any>>> = flowOf(emptyList())

    override fun observeCloudEmergencyBroadcasts(): Flow<List<EmergencyBroadcastSignal>> = flowOf(emptyList())

    override fun observeCloudTacticalComms(): Flow<List<TacticalCommsMessage>> = flowOf(emptyList())

    override fun observeCloudIncidentReports(): Flow<List<IncidentReport>> = flowOf(emptyList())

    /**
     * Each call builds a new flow, and no state is shared between the observers or with the send
     * methods, so records sent above never show up here.
     */
    override fun observeCloudGeofenceBreaches(): Flow<List<GeofenceBreachEvent>> = flowOf(emptyList())
}
