package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.TacticalCloudSyncRepository
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.model.BlacklistEntry
import com.example.model.ConvoyTelemetry
import com.example.model.EmergencyBroadcastSignal
import com.example.model.ForensicEvent
import com.example.model.GuardShiftHandover
import com.example.model.IncidentReport
import com.example.model.PanicAlert
import com.example.model.PatrolLog
import com.example.model.SecurityGuard
import com.example.model.SecurityPost
import com.example.model.ShiftSchedule
import com.example.model.SupervisorInspection
import com.example.model.SyncStatus
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalCommsMessage
import com.example.model.TacticalOperator
import com.example.model.UserRole
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Central repository holding shared security state, patrol and access records
 * with their verification hashes, and tactical reporting.
 */
class TacticalSecurityRepository(
    private val scope: CoroutineScope,
    private val database: TacticalSecurityDatabase?,
    private val cloudSyncRepository: TacticalCloudSyncRepository
) {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used by two threads
     * at once. Its pattern also fixes the timestamp text that goes into patrol hashes.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    // Authorized operator credentials state
    private val _operator = MutableStateFlow(
        TacticalOperator(
            userId = "G-8891",
            fullName = "Od. Tomás Herrera",
            assignedPerimeter = "Sector Estratégico Ruta 36 (Sierras Chicas)",
            isAuthenticated = false
        )
    )
    val operator: StateFlow<TacticalOperator> = _operator.asStateFlow()

    // Dead Man's switch state (seconds until auto-logout)
    private val _deadManSecondsRemaining = MutableStateFlow(15)
    val deadManSecondsRemaining: StateFlow<Int> = _deadManSecondsRemaining.asStateFlow()

    private val _isDeadManWarning = MutableStateFlow(false)
    val isDeadManWarning: StateFlow<Boolean> = _isDeadManWarning.asStateFlow()

    // Patrol Logs History (Cryptographically secured)
    private val _patrolLogs = MutableStateFlow<List<PatrolLog>>(emptyList())
    val patrolLogs: StateFlow<List<PatrolLog>> = _patrolLogs.asStateFlow()

    // Registered Checkpoints list
    val availableCheckpoints: List<TacticalCheckpoint> = listOf(
        TacticalCheckpoint("CP-12", "Puesto de Ingreso B-12 (Portón Sur)", "B-12_STATION_KEY_SECURED"),
        TacticalCheckpoint("CP-14", "Acceso a Planta Norte", "B-14_STATION_KEY_SECURED"),
        TacticalCheckpoint("CP-15", "Guarda de Defensa Central", "B-15_STATION_KEY_SECURED"),
        TacticalCheckpoint("CP-18", "Área de Cargas y Descargas (Anexo)", "B-18_STATION_KEY_SECURED")
    )

    // Access Guest/Worker Ledger (Entrance Logs/Bitácora de Ingresos)
    private val _accessLedger = MutableStateFlow<List<AccessTicket>>(emptyList())
    val accessLedger: StateFlow<List<AccessTicket>> = _accessLedger.asStateFlow()

    // Blacklist domain rules (Hard-coded simulator safeguards)
    val blacklist: List<BlacklistEntry> = listOf(
        BlacklistEntry("12345678", "Restricción de Acceso Sector Norte", "Autorizado Sec."),
        BlacklistEntry("30123456", "Trabajador bajo suspensión cautelar", "Autorizado RRHH"),
        BlacklistEntry("35987654", "Vinculación detectada con actividades no auditadas", "Seguridad Corp")
    )

    // Emergency Panic Alerts List
    val panicAlerts: StateFlow<List<PanicAlert>> = cloudSyncRepository.panicAlerts

    // Emergency Mode Status State Flows
    private val _isEmergencyActive = MutableStateFlow(false)
    val isEmergencyActive: StateFlow<Boolean> = _isEmergencyActive.asStateFlow()
    /**
     * These flows belong to the cloud sync repository and are exposed here unchanged.
     */
    val isFullScreenPanicActive: StateFlow<Boolean> = cloudSyncRepository.isFullScreenPanicActive
    val activeEmergencyBroadcast: StateFlow<EmergencyBroadcastSignal?> = cloudSyncRepository.activeEmergencyBroadcast

    // Biometric Lock for sensitive Gate Entry Bitácoras Logs
    private val _isEntryLogsBiometricallyUnlocked = MutableStateFlow(false)
    val isEntryLogsBiometricallyUnlocked: StateFlow<Boolean> = _isEntryLogsBiometricallyUnlocked.asStateFlow()

    // Tactical Comms Messages Admin channel state
    private val _isTacticalCommsUnlocked = MutableStateFlow(false)
    val isTacticalCommsUnlocked: StateFlow<Boolean> = _isTacticalCommsUnlocked.asStateFlow()

    val tacticalCommsMessages: StateFlow<List<TacticalCommsMessage>> = cloudSyncRepository.tacticalCommsMessages

    // Mutual Auditing States
    val isDuressSilentActive: StateFlow<Boolean> = cloudSyncRepository.isDuressSilentActive
    val isCovertStreaming: StateFlow<Boolean> = cloudSyncRepository.isCovertStreaming
    val isStealthBlackout: StateFlow<Boolean> = cloudSyncRepository.isStealthBlackout
    val convoyTelemetry: StateFlow<ConvoyTelemetry> = cloudSyncRepository.convoyTelemetry

    // Forensic journal states
    private val _forensicTimeline = MutableStateFlow<List<ForensicEvent>>(emptyList())
    val forensicTimeline: StateFlow<List<ForensicEvent>> = _forensicTimeline.asStateFlow()

    // Tactical Incident Reports
    private val _incidentReports = MutableStateFlow<List<IncidentReport>>(emptyList())
    val incidentReports: StateFlow<List<IncidentReport>> = _incidentReports.asStateFlow()

    // Dynamic roles, Guards, Posts, Shifts and Handovers states
    private val _currentRole = MutableStateFlow(UserRole.GUARD)
    val currentRole: StateFlow<UserRole> = _currentRole.asStateFlow()

    private val _securityGuards = MutableStateFlow<List<SecurityGuard>>(emptyList())
    val securityGuards: StateFlow<List<SecurityGuard>> = _securityGuards.asStateFlow()

    private val _securityPosts = MutableStateFlow<List<SecurityPost>>(emptyList())
    val securityPosts: StateFlow<List<SecurityPost>> = _securityPosts.asStateFlow()

    private val _shiftSchedules = MutableStateFlow<List<ShiftSchedule>>(emptyList())
    val shiftSchedules: StateFlow<List<ShiftSchedule>> = _shiftSchedules.asStateFlow()

    private val _extendedAccessRecords = MutableStateFlow<List<AccessRecordDetails>>(emptyList())
    val extendedAccessRecords: StateFlow<List<AccessRecordDetails>> = _extendedAccessRecords.asStateFlow()

    private val _guardHandovers = MutableStateFlow<List<GuardShiftHandover>>(emptyList())
    val guardHandovers: StateFlow<List<GuardShiftHandover>> = _guardHandovers.asStateFlow()

    private val _supervisorInspections = MutableStateFlow<List<SupervisorInspection>>(emptyList())
    val supervisorInspections: StateFlow<List<SupervisorInspection>> = _supervisorInspections.asStateFlow()

    private val _supervisorAlerts = MutableStateFlow<List<String>>(emptyList())
    val supervisorAlerts: StateFlow<List<String>> = _supervisorAlerts.asStateFlow()

    // Cloud sync detector states
    private val _isCloudSyncOnline = MutableStateFlow(true)
    /**
     * This starts as online, so logs are marked SYNCED until the flag is changed.
     */
    val isCloudSyncOnline: StateFlow<Boolean> = _isCloudSyncOnline.asStateFlow()

    private val _pendingOfflineCount = MutableStateFlow(0)
    val pendingOfflineCount: StateFlow<Int> = _pendingOfflineCount.asStateFlow()

    // --- Core Actions & Rules Engine ---

    fun setOperatorIdentity(fullName: String, userId: String, perimeter: String) {
        // The update is atomic and replaces only these three fields; the authentication flag keeps
        // its current value.
        _operator.update { op ->
            op.copy(
                userId = userId,
                fullName = fullName,
                assignedPerimeter = perimeter
            )
        }
    }

    /**
     * Registers a patrol checkpoint with a signature hash.
     */
    fun registerCheckpoint(
        checkpoint: TacticalCheckpoint,
        method: String,
        deviceLat: Double,
        deviceLng: Double
    ): PatrolLog {
        // Construct hash integrity payload
        // hash = SHA256(patrolId + "|" + userId + "|" + checkpointCode + "|" + timestamp)
        val timeStr = dateFormat.format(Date())
        // The id is the current epoch milliseconds mod 90000, plus 10000, so it always falls in
        // 10000..99999. For example, 1700000123456 % 90000 = 23456, giving "LOG-33456". The same
        // value comes round again every 90 seconds.
        val patrolId = "LOG-" + (System.currentTimeMillis() % 90000 + 10000)
        // The digest covers the id, operator id, checkpoint code and formatted time, in that order
        // and joined by "|". Changing the order, the separator or the date pattern changes every
        // new hash, and stored hashes will no longer recompute.
        val hashPayload = "$patrolId|${_operator.value.userId}|${checkpoint.code}|$timeStr"
        val digest = computeSha256(hashPayload)
        // The status is fixed from the online flag at call time. The offline counter below only
        // grows for logs created while offline.
        val initialSyncStatus = if (_isCloudSyncOnline.value) SyncStatus.SYNCED else SyncStatus.LOCAL_PENDING

        val newLog = PatrolLog(
            patrolId = patrolId,
            userId = _operator.value.userId,
            checkpointCode = checkpoint.code,
            checkpointName = checkpoint.name,
            lat = deviceLat,
            lng = deviceLng,
            timestamp = timeStr,
            cryptographicHash = digest,
            method = method,
            syncStatus = initialSyncStatus
        )

        // Logs are kept newest first. The in-memory list updates even when there is no database.
        _patrolLogs.update { currentLogs -> listOf(newLog) + currentLogs }

        // Cloud Sync Integration: Offline-First Architecture
        val entity = newLog.toEntity()

        // 1. Save to the local offline database
        if (database != null) {
            // Local persistence runs only when a database was supplied. It runs off the caller's
            // thread, so the call returns before the write completes.
            scope.launch(Dispatchers.IO) {
                persistPatrolLog(database, entity)
            }
        }

        // 2. Push to the cloud when online
        if (_isCloudSyncOnline.value) {
            // The cloud push is decided by a fresh read of the online flag, separately from the
            // status chosen above.
            scope.launch(Dispatchers.IO) {
                cloudSyncRepository.syncPatrolLogToCloud(entity)
            }
        }

        if (initialSyncStatus == SyncStatus.LOCAL_PENDING) {
            _pendingOfflineCount.update { it + 1 }
        }

        // Reset idle Dead Man's timer upon successful command execution
        confirmDeadManHeartbeat()

        // Only the first 16 characters of the digest appear in the forensic details. The full
        // value stays on the log.
        logForensicEvent(
            category = "PATROL",
            title = "Checkpoint Registrado: ${checkpoint.code}",
            details = "${checkpoint.name} verificado vía $method | Hash: ${digest.take(16)}...",
            priority = false
        )

        return newLog
    }

    /**
     * Checks a DNI document against the blacklist.
     */
    fun checkBlacklist(dni: String): BlacklistEntry? {
        // Leading and trailing spaces, dots and dashes are removed, so "12.345.678" matches
        // "12345678". Entries get dots and dashes removed but are not trimmed. The first match
        // wins, and null means the DNI is not listed.
        val normalizedDni = dni.trim().replace(".", "").replace("-", "")
        return blacklist.find {
            it.dni.replace(".", "").replace("-", "") == normalizedDni
        }
    }

    /**
     * Adds a record to the entrance log.
     */
    fun authorizeAccess(
        visitorDni: String,
        visitorName: String,
        targetLot: String,
        authorizedBy: String,
        vehiclePlate: String?
    ): AccessTicket {
        // A blacklisted visitor still gets a ticket. It is marked DENIED, added to the ledger and
        // persisted, and the forensic event is flagged as priority.
        val match = checkBlacklist(visitorDni)
        val isDenied = match != null
        val status = if (isDenied) "DENIED" else "APPROVED"
        val timeStr = dateFormat.format(Date())
        // The ticket id is milliseconds mod 9000, plus 1000, so it always falls in 1000..9999. For
        // example, 1700000123456 % 9000 = 3456, giving "ACC-4456". The value repeats every 9
        // seconds.
        val idStr = "ACC-" + (System.currentTimeMillis() % 9000 + 1000)

        // Access pass seal for the entrance log
        val seal = "NAD-PASS-" + idStr + "-" + visitorDni.takeLast(4) + "-SECURED"

        // The seal is not a hash. It is built from the ticket id and the last four characters of
        // the DNI as typed; a DNI shorter than four characters is used whole.
        val ticket = AccessTicket(
            ticketId = idStr,
            visitorDni = visitorDni,
            visitorName = visitorName,
            targetLot = targetLot,
            authorizedBy = authorizedBy,
            isoTimeStamp = timeStr,
            status = status,
            vehiclePlate = vehiclePlate,
            isBlacklisted = isDenied,
            blacklistReason = match?.reason,
            cryptographicSeal = seal
        )

        // The ledger is kept newest first, matching the patrol log order.
        _accessLedger.update { list -> listOf(ticket) + list }

        // Save to the local offline database
        if (database != null) {
            scope.launch(Dispatchers.IO) {
                persistAccessTicket(database, this@TacticalSecurityRepository, ticket)
            }
        }

        logForensicEvent(
            category = "ACCESS",
            title = if (isDenied) "ACCESO DENEGADO (BLACKLIST)" else "Acceso Autorizado: $idStr",
            details = "$visitorName (DNI $visitorDni) -> $targetLot | Estado: $status",
            priority = isDenied
        )

        return ticket
    }

}
