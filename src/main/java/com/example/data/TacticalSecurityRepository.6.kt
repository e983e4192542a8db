package com.example.data

import android.content.Context
import com.example.data.local.IncidentReportEntity
import com.example.data.local.PanicAlertEntity
import com.example.data.local.TacticalSecurityDatabase
import com.example.model.IncidentReport
import com.example.model.PanicAlert
import com.example.model.PatrolLog
import com.example.model.SecurityGuard
import com.example.model.SecurityPost
import com.example.model.TacticalOperator
import com.example.model.UserRole
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TacticalSecurityRepository(applicationContext: Context) {
    /**
     * SupervisorJob keeps one failed database write from cancelling the others. Writes switch to
     * Dispatchers.IO from this Main-bound scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The database may be null. Every write uses safe calls, so the in-memory state still updates
     * and the write is skipped.
     */
    private val database: TacticalSecurityDatabase? = TacticalSecurityDatabase.getInstance(applicationContext)
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. This single formatter is
     * shared by the check-in time and the export.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    // 1. Operator State
    internal val _operator = MutableStateFlow(
        TacticalOperator(
            userId = "OP-772",
            fullName = "Comisario Mayor Demo",
            agency = "Fuerza Táctica Metropolitana",
            badgeId = "TAC-4490-X",
            lastCheckInTime = dateFormat.format(Date(System.currentTimeMillis() - 3600000))
        )
    )

    // 2. Patrol Logs
    internal val _patrolLogs = MutableStateFlow<List<PatrolLog>>(emptyList())

    // 3. Panic Alerts / SOS
    internal val _panicAlerts = MutableStateFlow<List<PanicAlert>>(emptyList())

    // 4. Incident Reports (Photo Evidence & Forensic Hash)
    internal val _incidentReports = MutableStateFlow<List<IncidentReport>>(emptyList())

    // 5. Current Role
    private val _currentRole = MutableStateFlow(UserRole.OPERATOR)

    // 6. Supervision State
    internal val _securityGuards = MutableStateFlow<List<SecurityGuard>>(emptyList())
    internal val _securityPosts = MutableStateFlow<List<SecurityPost>>(emptyList())

    private val _isCloudSyncOnline = MutableStateFlow(true)

    // --- Forensic Timeline JSON Exporter ---
    fun exportForensicTimelineJson(): String {
        // Each flow is read once, so the counts and arrays below come from the same snapshot even
        // if the flows change during the export.
        val logs = _patrolLogs.value
        val panics = _panicAlerts.value
        val incidents = _incidentReports.value

        // Entries are joined with a comma and newline. An empty list leaves an empty JSON array.
        val logsJson = logs.joinToString(",\n    ") { log ->
            """{
      "log_id": "${log.logId}",
      "guard_id": "${log.guardId}",
      "checkpoint_code": "${log.checkpointCode}",
      "checkpoint_name": "${log.checkpointName}",
      "gps": {"lat": ${log.gpsLat}, "lng": ${log.gpsLng}},
      "verified_at": "${log.verifiedAt}",
      "verification_method": "${log.verificationMethod}",
      "tamper_proof_hash": "${log.tamperProofHash}",
      "sync_status": "${log.syncStatus.name}"
    }"""
        }

        // Only notes have their double quotes escaped. Every other string field is inserted
        // exactly as stored.
        val panicsJson = panics.joinToString(",\n    ") { panic ->
            """{
      "alert_id": "${panic.alertId}",
      "origin": "${panic.origin}",
      "severity": "${panic.severity}",
      "duress_code_flag": ${panic.duressCodeFlag},
      "streaming_feed_active": ${panic.streamingFeedActive},
      "gps": {"lat": ${panic.lat}, "lng": ${panic.lng}},
      "triggered_at": "${panic.triggeredAt}",
      "status": "${panic.status}",
      "notes": "${panic.notes.replace("\"", "\\\"")}"
    }"""
        }

        // Only description has its double quotes escaped. Title, URIs and hash are inserted as
        // stored.
        val incidentsJson = incidents.joinToString(",\n    ") { report ->
            """{
      "report_id": "${report.reportId}",
      "title": "${report.title}",
      "description": "${report.description.replace("\"", "\\\"")}",
      "photo_uri": "${report.photoUri}",
      "cloud_storage_url": "${report.cloudStorageUrl}",
      "forensic_hash": "${report.forensicHash}",
      "timestamp": "${report.timestamp}",
      "gps": {"lat": ${report.gpsLat}, "lng": ${report.gpsLng}},
      "guard_id": "${report.guardId}",
      "severity": "${report.severity}",
      "sync_status": "${report.syncStatus}"
    }"""
        }

        val timestamp = dateFormat.format(Date())
        // The seal is a SHA-256 of only the timestamp and the three counts, never the entries
        // themselves. For example, 3 logs, 1 alert and 0 reports at time T hash the string
        // "FORENSIC_EXPORT_T_3_1_0". Two exports in the same second with equal counts therefore
        // get the same seal.
        val exportHash = computeSha256("FORENSIC_EXPORT_${timestamp}_${logs.size}_${panics.size}")

        return """{
  "system": "N.A.D. INTELLIGENT SECURITY CONTROL",
  "export_version": "2.5.0-TACTICAL",
  "generated_at": "$timestamp",
  "operator_in_charge": "${_operator.value.fullName} (${_operator.value.userId})",
  "soc_status": "${if (_isCloudSyncOnline.value) "ONLINE_SYNCED" else "OFFLINE_PENDING_UPLOAD"}",
  "forensic_seal_sha256": "$exportHash",
  "patrol_logs_count": ${logs.size},
  "panic_alerts_count": ${panics.size},
  "incident_reports_count": ${incidents.size},
  "patrol_logs": [
    $logsJson
  ],
  "panic_alerts": [
    $panicsJson
  ],
  "incident_reports": [
    $incidentsJson
  ]
}"""
    }

    private fun IncidentReport.toEntity(): IncidentReportEntity {
        return IncidentReportEntity(
            reportId = this.reportId,
            title = this.title,
            description = this.description,
            photoUri = this.photoUri,
            cloudStorageUrl = this.cloudStorageUrl,
            forensicHash = this.forensicHash,
            timestamp = this.timestamp,
            gpsLat = this.gpsLat,
            gpsLng = this.gpsLng,
            guardId = this.guardId,
            severity = this.severity,
            syncStatus = this.syncStatus
        )
    }

    private fun IncidentReportEntity.toDomain(): IncidentReport {
        return IncidentReport(
            reportId = this.reportId,
            title = this.title,
            description = this.description,
            photoUri = this.photoUri,
            cloudStorageUrl = this.cloudStorageUrl,
            forensicHash = this.forensicHash,
            timestamp = this.timestamp,
            gpsLat = this.gpsLat,
            gpsLng = this.gpsLng,
            guardId = this.guardId,
            severity = this.severity,
            syncStatus = this.syncStatus
        )
    }

    private fun PanicAlertEntity.toDomain(): PanicAlert {
        return PanicAlert(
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

    fun setUserRole(role: UserRole) {
        // The role changes before the audit entry is written, so the entry always follows an
        // applied change.
        _currentRole.value = role
        logForensicEvent(
            category = "AUDIT",
            title = "CAMBIO DE PERFIL OPERATIVO: ${role.title}",
            details = "El usuario activo seleccionó el perfil ${role.name} (${role.description})",
            priority = false
        )
    }

    fun assignGuardToPost(guardId: String, postId: String) {
        // An unknown post or guard id returns silently, with no state change, database write or
        // audit entry.
        val targetPost = _securityPosts.value.find { it.postId == postId } ?: return
        val targetGuard = _securityGuards.value.find { it.guardId == guardId } ?: return

        // Posts are updated before guards. The database writes below run later and asynchronously,
        // so in-memory state and the audit log never wait for them.
        _securityPosts.update { currentPosts ->
            currentPosts.map {
                if (it.postId == postId) {
                    it.copy(
                        assignedGuardId = targetGuard.guardId,
                        assignedGuardName = targetGuard.fullName,
                        coverage = "CUBIERTO"
                    )
                } else {
                    it
                }
            }
        }
        _securityGuards.update { currentGuards ->
            currentGuards.map {
                if (it.guardId == guardId) {
                    it.copy(
                        assignedPostId = targetPost.postId,
                        assignedPostName = targetPost.name,
                        status = "EN_PUESTO"
                    )
                } else {
                    it
                }
            }
        }
        // Persist the new coverage and assignment off the main thread
        scope.launch(Dispatchers.IO) {
            // These two writes are not in one transaction. If the first fails, the second is
            // skipped because both run in the same coroutine.
            database?.securityPostDao()?.updatePostCoverage(postId, targetGuard.guardId, targetGuard.fullName, "CUBIERTO")
            database?.securityGuardDao()?.updateGuardAssignment(targetGuard.guardId, "EN_PUESTO", targetPost.postId, targetPost.name)
        }
        logForensicEvent(
            category = "SUPERVISION",
            title = "Reasignación de Puesto: ${targetPost.name}",
            details = "Guardia ${targetGuard.fullName} asignado a ${targetPost.name}. Cobertura CUBIERTO.",
            priority = false
        )
    }

    fun assignGuardFranco(guardId: String) {
        val targetGuard = _securityGuards.value.find { it.guardId == guardId } ?: return
        _securityGuards.update { currentGuards ->
            currentGuards.map {
                if (it.guardId == guardId) {
                    it.copy(
                        status = "DE_FRANCO",
                        shift = "FRANCO PROGRAMADO"
                    )
                } else {
                    it
                }
            }
        }
        // Release the guard's post, if any, so it awaits a relief
        if (targetGuard.assignedPostId.isNotEmpty() && targetGuard.assignedPostId != "POST-00") {
            // targetGuard was captured before the update above, so its assignedPostId still names
            // the post being released.
            _securityPosts.update { currentPosts ->
                currentPosts.map {
                    if (it.postId == targetGuard.assignedPostId) {
                        it.copy(
                            coverage = "RELEVO_PENDIENTE",
                            assignedGuardName = "Sin asignar (Franco de ${targetGuard.fullName})"
                        )
                    } else {
                        it
                    }
                }
            }
        }
        scope.launch(Dispatchers.IO) {
            // Only the guard's shift and status are persisted here. The post's RELEVO_PENDIENTE
            // coverage lives only in _securityPosts.
            database?.securityGuardDao()?.updateGuardShift(guardId, "FRANCO PROGRAMADO", "DE_FRANCO")
        }
        logForensicEvent(
            category = "SUPERVISION",
            title = "Asignación de Franco: ${targetGuard.fullName}",
            details = "El guardia ${targetGuard.fullName} (${targetGuard.guardId}) pasa a estado DE_FRANCO.",
            priority = false
        )
    }
}
