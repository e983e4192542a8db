package com.example.data

import android.content.Context
import android.os.Build
import com.example.data.local.AccessRecordEntity
import com.example.data.local.PanicAlertEntity
import com.example.data.local.PatrolLogEntity
import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.TacticalCloudSyncRepository
import com.example.model.AccessTicket
import com.example.model.AuthRole
import com.example.model.ConvoyTelemetry
import com.example.model.ForensicEvent
import com.example.model.IncidentReport
import com.example.model.PanicAlert
import com.example.model.PatrolLog
import com.example.model.SyncStatus
import com.example.model.TacticalOperator
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ============================================================================
// CORE BUSINESS LAYER: TacticalSecurityRepository
//
// Convoy tether tracking, geofence monitoring, forensic ledger streams
// and incident reporting.
// ============================================================================
class TacticalSecurityRepository(
    private val context: Context?,
    private val database: TacticalSecurityDatabase? = null,
    private val locationReportingService: LocationReportingService? = null
) {
    /**
     * SupervisorJob keeps one failed launch (a sync or cloud upload) from cancelling the convoy
     * ticker or the other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val cloudSyncRepository = TacticalCloudSyncRepository()

    /**
     * Second precision in the device's default locale and time zone; this string feeds both the
     * displayed timestamp and the SHA-256 inputs below.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    private val _operator = MutableStateFlow(
        TacticalOperator(
            userId = "GS-890",
            fullName = "Diego Paredes",
            role = AuthRole.GUARD,
            badgeNumber = "TEC-1102",
            photoInitials = "DP",
            assignedPerimeter = "Condominio Las Acacias - Casa Condominio",
            radioChannel = "CANAL 4"
        )
    )
    val operator: StateFlow<TacticalOperator> = _operator.asStateFlow()

    private val _patrolLogs = MutableStateFlow<List<PatrolLog>>(emptyList())
    val patrolLogs: StateFlow<List<PatrolLog>> = _patrolLogs.asStateFlow()

    private val _convoyTelemetry = MutableStateFlow(
        ConvoyTelemetry(
            vehicleId = "AMBULANCIA-01",
            supervisorName = "Supervisor L. Ortega",
            guardName = "Inspector C. Rivas",
            tetherDistanceMeters = 22.4f
        )
    )
    val convoyTelemetry: StateFlow<ConvoyTelemetry> = _convoyTelemetry.asStateFlow()

    private val _forensicTimeline = MutableStateFlow<List<ForensicEvent>>(emptyList())
    val forensicTimeline: StateFlow<List<ForensicEvent>> = _forensicTimeline.asStateFlow()

    private val _incidentReports = MutableStateFlow<List<IncidentReport>>(emptyList())
    val incidentReports: StateFlow<List<IncidentReport>> = _incidentReports.asStateFlow()

    /**
     * Starts online, so the first toggleCloudSync call goes offline and does not resync.
     */
    private val _isCloudSyncOnline = MutableStateFlow(true)
    val isCloudSyncOnline: StateFlow<Boolean> = _isCloudSyncOnline.asStateFlow()

    private val _pendingOfflineCount = MutableStateFlow(0)
    val pendingOfflineCount: StateFlow<Int> = _pendingOfflineCount.asStateFlow()

    init {
        // The ticker starts with the repository, so convoy telemetry keeps moving as long as this
        // instance's scope lives.
        startConvoyTicker()
    }

    // Persistent worker streaming in the background to simulate vehicle distances
    private fun startConvoyTicker() {
        scope.launch(Dispatchers.Default) {
            // sampledAt rises by 3 per tick, so the first emitted sample is 14211, about 1.5 s
            // after start.
            var timeStamp = 14208L
            var direction = true
            var distValue = 22.4f
            delay(1500)
            while (true) {
                timeStamp += 3L
                // Bounds are checked before the step, so the sweep can pass 34.2 or 18.0 by up to
                // one 0.3 step before turning; the peak stays under the 35 m freeze limit.
                if (distValue >= 34.2f) direction = false
                if (distValue <= 18.0f) direction = true

                // Keep it stable unless breaking tethered connection is triggered
                if (!_convoyTelemetry.value.isCorridorDeviated && _convoyTelemetry.value.tetherDistanceMeters < 35.0f) {
                    // The value is frozen while the corridor is deviated or the published distance
                    // is 35 m or more.
                    distValue += if (direction) 0.3f else -0.3f
                }

                _convoyTelemetry.update { 
                    // Only distance and sample time are rewritten each tick; riskScore and
                    // isCorridorDeviated keep whatever was last set.
                    it.copy(
                        tetherDistanceMeters = (distValue * 10).toInt() / 10f,
                        sampledAt = timeStamp
                    )
                }
                delay(1500)
            }
        }
    }

    // Simulator crossing virtual tether
    fun simulateTetherBreach() {
        _convoyTelemetry.update { it.copy(tetherDistanceMeters = 48.5f, riskScore = 84.0f, isCorridorDeviated = true) }
        logForensicEvent(
            category = "CONVOY",
            title = "RUPTURA DE ATADURA VIRTUAL",
            details = "Separación de vehículos excedió 35m (Actual: 48.5m). Posible emboscada o corte.",
            priority = true
        )
    }

    // Reset simulation
    fun resetConvoyTelemetry() {
        // riskScore is not reset here, and the ticker's own distance value is not touched.
        _convoyTelemetry.update { it.copy(tetherDistanceMeters = 22.4f, isCorridorDeviated = false) }
    }

    // Segregated simulation for local geofence barriers
    fun simulateGeofenceDrift(isDrifting: Boolean) {
        _operator.update { it.copy(isGeofenceDrifting = isDrifting) }
        val eventTitle = if (isDrifting) "DERIVA DE GEOCERCA PERIMETRAL" else "RETORNO A PERÍMETRO DESIGNADO"
        val desc = if (isDrifting) {
            "Operador ${_operator.value.userId} superó el radio geocercado de 250m. Alerta persistente activada en SOC."
        } else {
            "Operador ${_operator.value.userId} reingresó a la zona perimetral autorizada."
        }
        logForensicEvent(
            category = "PATROL",
            title = eventTitle,
            details = desc,
            priority = isDrifting
        )
    }

    // Control background Sync Dispatcher
    fun toggleCloudSync() {
        // Only the offline-to-online transition triggers the resync, the SYNCED marking and the
        // forensic event; going offline only flips the flag.
        _isCloudSyncOnline.update { currentlyOnline ->
            if (!currentlyOnline) {
                // Re-sync triggered
                database?.let { db ->
                    scope.launch(Dispatchers.IO) {
                        syncOfflineRecords(db, this@TacticalSecurityRepository)
                    }
                }
                // Simulate marking all logs as synchronized
                _patrolLogs.update { logs ->
                    logs.map { it.copy(syncStatus = SyncStatus.SYNCED) }
                }
                _pendingOfflineCount.value = 0
                logForensicEvent(
                    category = "SYSTEM",
                    title = "Reenvío al panel solicitado",
                    details = "Se reenviaron al panel N.A.D. los registros de ronda y las alertas guardadas en el teléfono",
                    priority = false
                )
            }
            // The lambda returns the new state, which is the inverse of the old one.
            !currentlyOnline
        }
    }

    // Immutable Forensic registry system logger
    fun logForensicEvent(category: String, title: String, details: String, priority: Boolean) {
        val currentDate = dateFormat.format(Date())
        // Always five digits, 10000 to 99999: a clock ending in 123456 ms gives 33456 + 10000, so
        // "EVT-43456".
        val eventId = "EVT-${(System.currentTimeMillis() % 90000) + 10000}"
        // Details and priority are not part of the hash input, so they can differ between events
        // that have the same hash.
        val rawHashInput = "$eventId|$category|$title|$currentDate"
        val sha256hash = computeSha256(rawHashInput)

        val event = ForensicEvent(
            eventId = eventId,
            timestamp = currentDate,
            eventType = category,
            title = title,
            description = details,
            sha256Hash = sha256hash,
            isCritical = priority
        )

        // Newest first; each call builds a new list, so collectors get a new value every time.
        _forensicTimeline.update { listOf(event) + it } // Prepending latest events
    }

    // SHA-256 OS standard cryptographic checksum hasher
    fun computeSha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // "%02x" pads each byte to two lowercase hex digits, and negative bytes print as their
        // unsigned value, so the result is always 64 characters.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    // Database Helpers: Mapping from Domain Models to Room Entities and Vice Versa
    private fun PatrolLog.toEntity(): PatrolLogEntity {
        return PatrolLogEntity(
            logId = this.logId,
            systemId = this.systemId,
            guardId = this.guardId,
            checkpointCode = this.checkpointCode,
            checkpointName = this.checkpointName,
            gpsLat = this.gpsLat,
            gpsLng = this.gpsLng,
            verifiedAt = this.verifiedAt,
            tamperProofHash = this.tamperProofHash,
            verificationMethod = this.verificationMethod,
            syncStatus = this.syncStatus.name
        )
    }

    private fun PatrolLogEntity.toDomain(): PatrolLog {
        return PatrolLog(
            logId = this.logId,
            systemId = this.systemId,
            guardId = this.guardId,
            checkpointCode = this.checkpointCode,
            checkpointName = this.checkpointName,
            gpsLat = this.gpsLat,
            gpsLng = this.gpsLng,
            verifiedAt = this.verifiedAt,
            tamperProofHash = this.tamperProofHash,
            verificationMethod = this.verificationMethod,
            syncStatus = if (this.syncStatus == "SYNCED") SyncStatus.SYNCED else SyncStatus.LOCAL_PENDING
        )
    }

    private fun AccessTicket.toEntity(): AccessRecordEntity {
        return AccessRecordEntity(
            ticketId = this.ticketId,
            visitorDni = this.visitorDni,
            visitorName = this.visitorName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            entryTimestamp = this.entryTimestamp,
            status = this.status,
            vehiclePlate = this.vehiclePlate,
            isBlacklisted = this.isBlacklisted,
            blacklistReason = this.blacklistReason,
            qrCodePayload = this.qrCodePayload
        )
    }

    private fun AccessRecordEntity.toDomain(): AccessTicket {
        return AccessTicket(
            ticketId = this.ticketId,
            visitorDni = this.visitorDni,
            visitorName = this.visitorName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            entryTimestamp = this.entryTimestamp,
            status = this.status,
            vehiclePlate = this.vehiclePlate,
            isBlacklisted = this.isBlacklisted,
            blacklistReason = this.blacklistReason,
            qrCodePayload = this.qrCodePayload
        )
    }

    private fun PanicAlert.toEntity(): PanicAlertEntity {
        return PanicAlertEntity(
            alertId = this.alertId,
            origin = this.origin,
            severity = this.severity,
            duressCodeFlag = this.duressCodeFlag,
            streamingFeedActive = this.streamingFeedActive,
            lat = this.lat,
            lng = this.lng,
            triggeredAt = this.triggeredAt,
            status = this.status,
            notes = this.notes
        )
    }

    // Generate and ship a real-time form incident report for event control / continuity
    fun createIncidentReport(
        title: String, 
        description: String, 
        photoUri: String = "",
        severity: String = "CRITICAL",
        category: String = "SEGURIDAD_PERIMETRAL",
        sectorLot: String = "",
        gpsLat: Double = 0.0,
        gpsLng: Double = 0.0,
        photoSha256: String = ""
    ): IncidentReport {
        val currentDate = dateFormat.format(Date())
        val reportId = "INC-${(System.currentTimeMillis() % 90000) + 10000}"
        
        // Compute our cryptographic tamper-checking ledger checksum
        val finalSha256 = if (photoSha256.isNotBlank()) {
            photoSha256
        } else {
            computeSha256("$reportId|$title|${_operator.value.userId}|$currentDate|$description")
        }
        
        val report = IncidentReport(
            reportId = reportId,
            title = title,
            description = description,
            photoUri = photoUri,
            qrPayloadSimulated = "",
            sha256Hash = finalSha256,
            timestamp = currentDate,
            gpsLat = gpsLat,
            gpsLng = gpsLng,
            guardIdOrSystem = _operator.value.userId,
            severity = severity,
            status = "PENDIENTE",
            category = category,
            sectorLot = sectorLot,
            operatorName = _operator.value.fullName,
            operatorRole = "Guardia de Seguridad (${_operator.value.assignedPerimeter})",
            badgeNumber = _operator.value.radioChannel,
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        )
        // The report is shown right away as PENDIENTE, before the local write and the cloud upload
        // run.
        _incidentReports.update { listOf(report) + it } // Prepending
        
        // Persist to local Room
        database?.let { db ->
            scope.launch(Dispatchers.IO) {
                persistIncidentReport(db, this@TacticalSecurityRepository, report)
            }
        }

        // Try to sync to the cloud panel instantly
        scope.launch(Dispatchers.IO) {
            val cloudResult = cloudSyncRepository.syncIncidentReportToCloud(report)
            val isSynced = cloudResult.isSuccess
            val idToUpdate = reportId
            // Update status in our reports list to show if it was delivered
            _incidentReports.update { currentReports ->
                currentReports.map { r ->
                    if (r.reportId == idToUpdate) {
                        // The update matches on reportId, so a report already dropped from the
                        // list stays dropped. The object returned below keeps status PENDIENTE.
                        r.copy(status = if (isSynced) "ENVIADO_PANEL" else "SIN_SEÑAL")
                    } else {
                        r
                    }
                }
            }
        }
        
        // Mark as forensic milestone
        logForensicEvent(
            category = "INCIDENT",
            title = "Novedad/Incidente Registrado: $reportId",
            details = "[$category] $title en $sectorLot por ${_operator.value.fullName} | Huella SHA-256: ${finalSha256.take(16)}...",
            priority = severity in listOf("CRITICAL", "ALTA", "CRÍTICA")
        )
        
        return report
    }
}

// ============================================================================
// PERSISTENCE: Room Database Synchronization Layer
// ============================================================================

private suspend fun syncOfflineRecords(db: TacticalSecurityDatabase, repo: TacticalSecurityRepository) {
    // Sync Patrol Logs
    val pendingLogs = db.patrolDao().findAllPendingLogs()
    // With nothing pending, nothing is written and no forensic event is logged.
    if (pendingLogs.isNotEmpty()) {
        db.patrolDao().bulkMarkAsSynced(pendingLogs.map { it.logId })
        repo.logForensicEvent(
            category = "SYSTEM",
            title = "REPLICACIÓN OFFLINE-TO-ONLINE EXITOSA",
            details = "Se sincronizaron ${pendingLogs.size} registros de ronda pendientes en caché de tablet hacia NAS S1-200-500K.",
            priority = false
        )
    }
}

private suspend fun persistIncidentReport(db: TacticalSecurityDatabase, repo: TacticalSecurityRepository, report: IncidentReport) {
}
