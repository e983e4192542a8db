package com.example.data.sync

import com.example.data.local.PanicAlertEntity
import com.example.data.local.PatrolLogEntity
import com.example.model.EmergencyBroadcastSignal
import com.example.model.GeofenceBreachEvent
import com.example.model.IncidentReport
import com.example.model.TacticalCommsMessage
import kotlinx.coroutines.flow.Flow

/**
 * Success carries only Unit; a failure carries the exception, so callers check isSuccess or read
 * the exception rather than expecting a payload. Every outgoing operation of the contract returns
 * this type.
 */
typealias SyncResult = Result<Unit>

/**
 * Contrato de sincronización con el panel central N.A.D. Cada operación de
 * salida devuelve [Result]; las de bajada exponen un [Flow].
 */
interface TacticalCloudSyncRepository {

    /** Registro de ronda/checkpoint de patrullaje */
    suspend fun syncPatrolLogToCloud(log: PatrolLogEntity): SyncResult

    /** Alerta activada por el botón de pánico de la app del guardia */
    suspend fun syncPanicAlertToCloud(alert: PanicAlertEntity): SyncResult

    /** Señal de emergencia desde la tablet del operador con posición GPS */
    suspend fun syncEmergencyBroadcastToCloud(broadcast: EmergencyBroadcastSignal): SyncResult

    /** Comunicación táctica entre operadores de la flota */
    suspend fun syncTacticalCommsMessage(message: TacticalCommsMessage): SyncResult

    /** Reporte de incidente de campo con evidencia fotográfica */
    suspend fun syncIncidentReportToCloud(report: IncidentReport): SyncResult

    /** Salida de zona segura detectada por geofencing */
    suspend fun syncGeofenceBreachToCloud(breach: GeofenceBreachEvent): SyncResult

    /** Bajada: alertas de pánico desde el panel */
    fun observeCloudPanicAlerts(): Flow<List<Map<String, Any>>>

    /** Bajada: registros de patrullaje desde el panel */
    fun observeCloudPatrolLogs(): Flow<List<Map<String, Any>>>

    /** Bajada: señales de emergencia desde el panel */
    fun observeCloudEmergencyBroadcasts(): Flow<List<EmergencyBroadcastSignal>>

    /** Bajada: mensajes tácticos desde el panel */
    fun observeCloudTacticalComms(): Flow<List<TacticalCommsMessage>>

    /** Bajada: reportes de incidente desde el panel */
    fun observeCloudIncidentReports(): Flow<List<IncidentReport>>

    /** Bajada: salidas de zona segura desde el panel */
    fun observeCloudGeofenceBreaches(): Flow<List<GeofenceBreachEvent>>
}
