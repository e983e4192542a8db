/*
 * Holds the state of a security guard app as StateFlows and applies its rules: patrol checkpoints,
 * gate access with a blacklist check, panic, duress and dead-man alerts, incident reports, guard
 * and post assignment, handovers, inspections, and spreadsheet export and import. Each action
 * updates its in-memory flow first and then launches coroutines on scope for the optional database
 * writes and the cloud or panel calls, so callers get their result before any of that finishes.
 * With a database, init starts observers that feed several of the lists from storage; without one,
 * everything lives only in memory. Most actions end in logForensicEvent, which prepends a SHA-256
 * stamped entry to the forensic timeline. Two endless tickers started in init drive the dead-man
 * countdown and the convoy telemetry.
 */
package com.example.data

import android.os.Build
import com.example.data.local.AccessRecordEntity
import com.example.data.local.ExtendedAccessEntity
import com.example.data.local.GuardHandoverEntity
import com.example.data.local.IncidentReportEntity
import com.example.data.local.PanicAlertEntity
import com.example.data.local.PatrolLogEntity
import com.example.data.local.SecurityGuardEntity
import com.example.data.local.SecurityPostEntity
import com.example.data.local.ShiftScheduleEntity
import com.example.data.local.SupervisorInspectionEntity
import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.PanelTacticalSyncRepository
import com.example.data.sync.TacticalCloudSyncRepository
import com.example.model.AccessCategory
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
import com.example.model.SheetExportType
import com.example.model.SheetImportResult
import com.example.model.ShiftSchedule
import com.example.model.SupervisorInspection
import com.example.model.SyncStatus
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalCommsMessage
import com.example.model.TacticalOperator
import com.example.model.UserRole
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Repositorio táctico de seguridad con soporte Offline-First.
 * Si se provee una base de datos local, observa y refleja los datos persistidos.
 * Si database es nulo, trabaja solo en memoria.
 */
class TacticalSecurityRepository(
    private val scope: CoroutineScope,
    private val database: TacticalSecurityDatabase? = null,
    internal val cloudSyncRepository: TacticalCloudSyncRepository = PanelTacticalSyncRepository()
) {
    /**
     * Última posición conocida, que alimenta el GPS. The ticker reads these on another thread when
     * it builds an alert; the value at that moment is the one recorded. Both are 0.0 until set.
     */
    @Volatile
    var ultimaLat: Double = 0.0
    @Volatile
    var ultimaLng: Double = 0.0

    /**
     * Every timestamp this repository writes uses this pattern in UTC with a literal Z.
     * formatTimestampForDisplay and enviarVisitaAlPanel parse stored values with this same
     * instance, so changing the pattern also changes what already stored timestamps can be parsed
     * back from. The one instance is shared by the caller's thread, the IO coroutines and the
     * dead-man ticker.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Clock time only. No zone is set, so it uses the device's default zone and locale. Used for
     * the live clock, for display conversion of stored UTC times and for the prefix of supervisor
     * alerts.
     */
    private val displayTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    // Operador
    internal val _operator = MutableStateFlow(
        TacticalOperator(
            userId = "SIN-LEGAJO",
            fullName = "Guardia sin identificar",
            assignedPerimeter = "Sin objetivo asignado",
            lastHeartbeat = dateFormat.format(Date()),
            status = "ACTIVE"
        )
    )
    /**
     * Read-only view of the operator. The writers in this class are setOperator,
     * setOperatorIdentity, confirmDeadManHeartbeat and simulateGeofenceDrift. Its userId, fullName
     * and radioChannel are copied into logs, reports, messages and broadcasts at the moment each
     * one is built, so a later identity change does not alter records already made.
     */
    val operator: StateFlow<TacticalOperator> = _operator.asStateFlow()

    /**
     * Replaces the whole operator with op. Any field op carries, such as isGeofenceBreached,
     * overwrites the current value. setOperatorIdentity, by contrast, keeps everything except
     * three fields.
     */
    fun setOperator(op: TacticalOperator) {
        // The in-memory copy gets a fresh heartbeat timestamp. There is no operator table, so the
        // operator lives only in memory.
        _operator.value = op.copy(
            lastHeartbeat = dateFormat.format(Date())
        )
    }

    /**
     * Formatted anew on each call from the current time. Nothing here schedules it, so a caller
     * has to poll it to keep a clock moving.
     */
    fun getLiveTime(): String = displayTimeFormat.format(Date())

    /**
     * Converts a stored UTC timestamp to local clock time. For example, a value in dateFormat's
     * pattern at 14:05:09 UTC shows as 11:05:09 on a device set to UTC-3.
     */
    fun formatTimestampForDisplay(iso: String): String {
        return try {
            val date = dateFormat.parse(iso)
            displayTimeFormat.format(date!!)
        } catch (e: Exception) {
            // Any Exception from parsing lands here, including a string that does not match the
            // pattern. The last eight characters are returned unchanged, or the whole string if it
            // is shorter.
            iso.takeLast(8) // fallback: "HH:mm:ss"
        }
    }

    // Buddy check-in / Hombre Muerto (Dead Man's Switch)
    private val defaultDeadManSeconds = 180 // 3 min
    /**
     * Counts down from 180 in the ticker. confirmDeadManHeartbeat puts it back to 180. Once it
     * reaches 0 it stays at 0 until that call.
     */
    private val _deadManSecondsRemaining = MutableStateFlow(defaultDeadManSeconds)
    val deadManSecondsRemaining: StateFlow<Int> = _deadManSecondsRemaining.asStateFlow()

    private val _isDeadManWarning = MutableStateFlow(false)
    /**
     * Turns true during the last 30 seconds of the countdown and on a timeout. Only
     * confirmDeadManHeartbeat sets it back to false.
     */
    val isDeadManWarning: StateFlow<Boolean> = _isDeadManWarning.asStateFlow()

    // Logs de Patrullaje
    internal val initialPatrolLogs = emptyList<PatrolLog>()

    /**
     * Newest first. registerCheckpoint prepends each log and later rewrites that entry to SYNCED,
     * matched by logId.
     */
    internal val _patrolLogs = MutableStateFlow(initialPatrolLogs)
    val patrolLogs: StateFlow<List<PatrolLog>> = _patrolLogs.asStateFlow()

    // Puestos de Control
    val availableCheckpoints = listOf(
        TacticalCheckpoint("CP-PERIMETER-NORTH-04", "Garita Perímetro Norte 04", "Sector Norte", -26.8241, -65.2226),
        TacticalCheckpoint("CP-DELTA-ALPHA-01", "Acceso Blindado Delta 1", "Sector Delta", -26.8265, -65.2210),
        TacticalCheckpoint("CP-BARRERA-SUR-02", "Barrera Vehicular Sur 02", "Sector Sur", -26.8310, -65.2198),
        TacticalCheckpoint("CP-HELIPAD-TACTICAL", "Helipuerto Táctico VIP", "Zona Residencial", -26.8210, -65.2255),
        TacticalCheckpoint("CP-GENERADORES-AUX", "Planta Eléctrica Auxiliar", "Infraestructura Crítica", -26.8288, -65.2270)
    )

    // Libro de Entradas y Salidas (Vehículos/Peatones)
    internal val initialAccessLedger = emptyList<AccessTicket>()
    /**
     * Filled only by authorizeAccess, newest first. Denied tickets are kept alongside approved
     * ones.
     */
    internal val _accessLedger = MutableStateFlow(initialAccessLedger)
    val accessLedger: StateFlow<List<AccessTicket>> = _accessLedger.asStateFlow()

    // Lista negra (mock list of blacklisted persons)
    val blacklist = listOf(
        BlacklistEntry(
            dni = "20.345.678",
            fullName = "",
            threatLevel = "ALTO",
            reason = "Persona Non-Grata: Requiere caución de garita previa por agresión física dentro del predio.",
            incidentDate = "",
            flagIssuer = "Administración NAD"
        ),
        BlacklistEntry(
            dni = "35.111.222",
            fullName = "",
            threatLevel = "ALTO",
            reason = "Conflicto Judicial: Custodia comprometida mediante convalidación con cédula retenida.",
            incidentDate = "",
            flagIssuer = "Seguridad Central"
        ),
        BlacklistEntry(
            dni = "28.555.999",
            fullName = "",
            threatLevel = "MEDIO",
            reason = "Exclusión Temporal: Violación reglamento municipal; permiso de acceso revocado.",
            incidentDate = "",
            flagIssuer = "Gerencia NAD"
        ),
        BlacklistEntry(
            dni = "41.222.888",
            fullName = "",
            threatLevel = "MEDIO",
            reason = "Vandalismo privado: Intento de daño de luminarias técnicas; orden judicial de exclusión.",
            incidentDate = "",
            flagIssuer = "Juzgado de Paz / Seguridad"
        )
    )

    // PÁNICO / EMERGENCIA SILENCIOSA
    internal val initialPanicAlerts = emptyList<PanicAlert>()
    /**
     * Every alert source in this class prepends here: triggerManualPanic, the duress branch of
     * submitPin, triggerHighPriorityPanic and the dead-man ticker. No method in this class removes
     * an entry.
     */
    internal val _panicAlerts = MutableStateFlow(initialPanicAlerts)
    val panicAlerts: StateFlow<List<PanicAlert>> = _panicAlerts.asStateFlow()

    /**
     * Set by manual and high-priority panic and by a dead-man timeout. Cleared by the disarm PIN,
     * the duress PIN and dismissHighPriorityPanic. While it is true, the dead-man ticker raises no
     * new alert and outgoing comms get FLASH_TACTICAL priority.
     */
    internal val _isEmergencyActive = MutableStateFlow(false)
    val isEmergencyActive: StateFlow<Boolean> = _isEmergencyActive.asStateFlow()

    /**
     * triggerHighPriorityPanic sets it, and dismissHighPriorityPanic clears it together with the
     * emergency flags. setFullScreenPanicVisible changes only this flag and leaves the emergency
     * state as it is.
     */
    private val _isFullScreenPanicActive = MutableStateFlow(false)
    val isFullScreenPanicActive: StateFlow<Boolean> = _isFullScreenPanicActive.asStateFlow()

    // EMISIÓN DE SEÑALES DE EMERGENCIA A GUARDIAS / PATRULLEROS
    internal val _activeEmergencyBroadcast = MutableStateFlow<EmergencyBroadcastSignal?>(null)
    /**
     * Holds at most one signal: a new high-priority panic replaces any earlier one, even one still
     * BROADCASTING. Dismiss, acknowledge and QRF dispatch rewrite its status in place. No method
     * in this class sets it back to null.
     */
    val activeEmergencyBroadcast: StateFlow<EmergencyBroadcastSignal?> = _activeEmergencyBroadcast.asStateFlow()

    // BÓVEDA DE BITÁCORA BIOMÉTRICA
    private val _isEntryLogsBiometricallyUnlocked = MutableStateFlow(false)
    /**
     * Starts false for each new repository. Only setEntryLogsBiometricallyUnlocked changes it;
     * nothing here locks it again on a timer or on its own.
     */
    val isEntryLogsBiometricallyUnlocked: StateFlow<Boolean> = _isEntryLogsBiometricallyUnlocked.asStateFlow()

    // COMMS TÁCTICOS SUPERVISOR <-> GUARDIAS
    private val _isTacticalCommsUnlocked = MutableStateFlow(false)
    /**
     * Starts false. Only setTacticalCommsUnlocked changes it.
     */
    val isTacticalCommsUnlocked: StateFlow<Boolean> = _isTacticalCommsUnlocked.asStateFlow()

    private val initialCommsMessages = emptyList<TacticalCommsMessage>()
    /**
     * Newest first. sendTacticalCommsMessage prepends outgoing messages, and
     * TacticalCommsCollector is handed this repository for the incoming cloud stream.
     */
    internal val _tacticalCommsMessages = MutableStateFlow(initialCommsMessages)
    val tacticalCommsMessages: StateFlow<List<TacticalCommsMessage>> = _tacticalCommsMessages.asStateFlow()

    // Coacción silenciosa
    private val _isDuressSilentActive = MutableStateFlow(false)
    /**
     * Set only by the duress PIN and cleared only by the disarm PIN. It therefore stays true after
     * the duress branch has cleared the visible emergency flag.
     */
    val isDuressSilentActive: StateFlow<Boolean> = _isDuressSilentActive.asStateFlow()

    // Transmisión encubierta
    private val _isCovertStreaming = MutableStateFlow(false)
    /**
     * Follows the emergency flag on and off in every panic path, except that a dead-man timeout
     * raises the emergency without turning this on.
     */
    val isCovertStreaming: StateFlow<Boolean> = _isCovertStreaming.asStateFlow()

    // Apagón de telemetría
    private val _isStealthBlackout = MutableStateFlow(false)
    /**
     * Only toggleStealthBlackout flips it; no other method in this class reads it.
     */
    val isStealthBlackout: StateFlow<Boolean> = _isStealthBlackout.asStateFlow()

    // Telemetría del convoy
    private val _convoyTelemetry = MutableStateFlow(
        ConvoyTelemetry(
            leadVehicleId = "Alfa-1 (Toyota Hilux Blindada)",
            escortVehicleId = "Bravo-2 (RAM 2500 Interceptor)",
            tetherDistanceMeters = 22.4f,
            maxTetherThresholdMeters = 35.0f,
            corridorRouteName = "Ruta Táctica Alfa-Acceso Autopista",
            corridorDeviationMeters = 2.1f,
            isCorridorDeviated = false,
            jammerSignalIntegrity = 99,
            antiJammerHeartbeatPings = 14208L,
            convoySpeedKmh = 58
        )
    )
    /**
     * Written by the convoy ticker every 1.5 seconds and by simulateTetherBreach and
     * resetConvoyTelemetry. While isCorridorDeviated is true, or the distance is 35.0 or more, the
     * ticker stops changing the distance and only advances the ping count.
     */
    val convoyTelemetry: StateFlow<ConvoyTelemetry> = _convoyTelemetry.asStateFlow()

    // Línea de tiempo forense
    private val _forensicTimeline = MutableStateFlow(emptyList<ForensicEvent>())
    /**
     * Newest first and unbounded. logForensicEvent is its only writer, and entries are never
     * edited once added.
     */
    val forensicTimeline: StateFlow<List<ForensicEvent>> = _forensicTimeline.asStateFlow()

    // Reportes de incidentes
    internal val _incidentReports = MutableStateFlow(emptyList<IncidentReport>())
    /**
     * createIncidentReport prepends a report and later rewrites the syncStatus of that one report
     * when the upload returns. Both the JSON export and the spreadsheet export read this list.
     */
    val incidentReports: StateFlow<List<IncidentReport>> = _incidentReports.asStateFlow()

    // Rol actual
    private val _currentRole = MutableStateFlow(UserRole.SUPERVISOR)
    /**
     * Starts as SUPERVISOR. setUserRole changes it and logs every change, including a change to
     * the same role.
     */
    val currentRole: StateFlow<UserRole> = _currentRole.asStateFlow()

    // Guardias
    internal val initialGuards = emptyList<SecurityGuard>()
    internal val _securityGuards = MutableStateFlow(initialGuards)
    /**
     * assignGuardToPost, assignGuardFranco, updateGuardShift and submitSupervisorInspection edit
     * entries matched by guardId. An id not in the list changes nothing in memory.
     */
    val securityGuards: StateFlow<List<SecurityGuard>> = _securityGuards.asStateFlow()

    // Puestos
    internal val initialPosts = emptyList<SecurityPost>()
    internal val _securityPosts = MutableStateFlow(initialPosts)
    /**
     * Edited by guard assignment, by the post release in assignGuardFranco and by inspection
     * scores, always matched by postId.
     */
    val securityPosts: StateFlow<List<SecurityPost>> = _securityPosts.asStateFlow()

    // Turnos
    internal val initialSchedules = emptyList<ShiftSchedule>()
    internal val _shiftSchedules = MutableStateFlow(initialSchedules)
    /**
     * Only importFromGoogleSheetsCsv adds to it, placing imported rows before existing ones. The
     * TURNOS_Y_FRANCOS export reads it.
     */
    val shiftSchedules: StateFlow<List<ShiftSchedule>> = _shiftSchedules.asStateFlow()

    // Registros de acceso extendidos
    internal val initialExtendedAccess = emptyList<AccessRecordDetails>()
    internal val _extendedAccessRecords = MutableStateFlow(initialExtendedAccess)
    /**
     * registerExtendedAccess prepends both admitted and blacklist-denied records, the spreadsheet
     * import prepends its rows, and registerExitAccess stamps exits in place by ticketId.
     */
    val extendedAccessRecords: StateFlow<List<AccessRecordDetails>> = _extendedAccessRecords.asStateFlow()

    // Relevos de guardia
    internal val initialHandovers = emptyList<GuardShiftHandover>()
    internal val _guardHandovers = MutableStateFlow(initialHandovers)
    /**
     * Prepended by registerGuardHandover, newest first.
     */
    val guardHandovers: StateFlow<List<GuardShiftHandover>> = _guardHandovers.asStateFlow()

    // Inspecciones del supervisor
    internal val initialInspections = emptyList<SupervisorInspection>()
    internal val _supervisorInspections = MutableStateFlow(initialInspections)
    /**
     * Prepended by submitSupervisorInspection, newest first.
     */
    val supervisorInspections: StateFlow<List<SupervisorInspection>> = _supervisorInspections.asStateFlow()

    /**
     * Starts with one status line. triggerSupervisorAlert prepends each new alert to the newest
     * 20, so at most 21 entries are kept and the oldest drop off.
     */
    private val _supervisorAlerts = MutableStateFlow(listOf("SISTEMA ACTIVO: Cobertura de puestos al 95%. Todo en orden."))
    val supervisorAlerts: StateFlow<List<String>> = _supervisorAlerts.asStateFlow()

    // Estado de sincronización con la nube
    private val _isCloudSyncOnline = MutableStateFlow(true)
    /**
     * Starts true, and only toggleCloudSync flips it. registerCheckpoint and triggerManualPanic
     * skip their upload while it is false. The duress, high-priority, broadcast status, dead-man,
     * incident, comms and visit uploads do not read it. The JSON export reports it as soc_status.
     */
    val isCloudSyncOnline: StateFlow<Boolean> = _isCloudSyncOnline.asStateFlow()

    /**
     * Starts at zero; with a database, the count of patrol logs the panel has not accepted yet.
     */
    internal val _pendingOfflineCount = MutableStateFlow(0)
    val pendingOfflineCount: StateFlow<Int> = _pendingOfflineCount.asStateFlow()

    /**
     * Each observer and collector runs in its own coroutine on scope. They therefore start in no
     * fixed order relative to each other or to seedInitialData. The two cloud collectors and the
     * two tickers run whether or not a database was given.
     */
    init {
        if (database != null) {
            // Empty tables get the repository's initial rows (seedInitialData).
            scope.launch(Dispatchers.IO) { seedInitialData(database, this@TacticalSecurityRepository) }
            // Observar los datos persistidos
            // The database is the source of truth for these lists. Each emission replaces the list
            // wholesale, so any in-memory edit is lost on the next emission.
            scope.launch(Dispatchers.IO) { loadAccessRecords(database, this@TacticalSecurityRepository) }
            scope.launch(Dispatchers.IO) { loadPanicAlerts(database, this@TacticalSecurityRepository) }
            scope.launch(Dispatchers.IO) { loadPatrolLogs(database, this@TacticalSecurityRepository) }
            scope.launch(Dispatchers.IO) { PendingOfflineCountObserver(database, this@TacticalSecurityRepository).observe() }
            scope.launch(Dispatchers.IO) { IncidentReportsObserver(database, this@TacticalSecurityRepository).observe() }
            scope.launch(Dispatchers.IO) { SecurityGuardsObserver(database, this@TacticalSecurityRepository).observe() }
            scope.launch(Dispatchers.IO) { SecurityPostsObserver(database, this@TacticalSecurityRepository).observe() }
            scope.launch(Dispatchers.IO) { ShiftSchedulesObserver(database, this@TacticalSecurityRepository).observe() }
            scope.launch(Dispatchers.IO) { loadExtendedAccessRecords(database, this@TacticalSecurityRepository) }
            scope.launch(Dispatchers.IO) { loadGuardHandovers(database, this@TacticalSecurityRepository) }
            scope.launch(Dispatchers.IO) { loadSupervisorInspections(database, this@TacticalSecurityRepository) }
        }

        // Señales de emergencia recibidas desde la nube
        scope.launch(Dispatchers.IO) {
            // collect suspends for as long as the cloud flow stays open. That is why each cloud
            // stream gets its own coroutine instead of sharing one.
            cloudSyncRepository.observeCloudEmergencyBroadcasts().collect(EmergencyBroadcastCollector(this@TacticalSecurityRepository))
        }

        // Mensajes tácticos recibidos desde la nube, sin duplicar por id
        scope.launch(Dispatchers.IO) {
            // A separate launch, so a long-lived broadcast stream never holds back the comms
            // stream.
            cloudSyncRepository.observeCloudTacticalComms().collect(TacticalCommsCollector(this@TacticalSecurityRepository))
        }
        
        // Init blocks run in declaration order after the property initializers above, so every
        // flow the tickers touch already exists when they start.
        startDeadManTicker()
        startConvoyTicker()
    }

    // --- Core Actions & Rules Engine ---

    fun setOperatorIdentity(fullName: String, userId: String, perimeter: String) {
        // The update is atomic and replaces only these three fields; the other fields keep their
        // current values.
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
        // Five-digit id from the clock: millis % 90000 + 10000 always lies in 10000..99999. For
        // example, a remainder of 23456 gives LOG-33456. The value cycles every 90 seconds, and
        // two logs in the same millisecond get the same id.
        val patrolId = "LOG-" + (System.currentTimeMillis() % 90000 + 10000)
        // userId is read at this moment, so a later setOperatorIdentity does not change the hash.
        // Checking the hash means joining these four exact values with | in this order.
        val hashPayload = "$patrolId|${_operator.value.userId}|${checkpoint.code}|$timeStr"
        val digest = computeSha256(hashPayload)
        // Every log starts pending; it becomes SYNCED only once the panel has accepted it.
        val initialSyncStatus = SyncStatus.LOCAL_PENDING

        val newLog = PatrolLog(
            logId = patrolId,
            guardId = _operator.value.userId,
            checkpointCode = checkpoint.code,
            checkpointName = checkpoint.name,
            gpsLat = deviceLat,
            gpsLng = deviceLng,
            verifiedAt = timeStr,
            tamperProofHash = digest,
            verificationMethod = method,
            syncStatus = initialSyncStatus
        )

        // The log is visible at once, before the database write or upload, and sits first because
        // lists are newest first. The later SYNCED rewrite finds it again by logId.
        _patrolLogs.update { currentLogs -> listOf(newLog) + currentLogs }

        // Cloud Sync Integration: Offline-First Architecture
        val entity = newLog.toEntity()

        // Both steps run off the caller's thread, so the call returns before the write completes.
        scope.launch(Dispatchers.IO) {
            // 1. Save to the local offline database
            // Local persistence runs only when a database was supplied.
            if (database != null) {
                // The first write stores the log as LOCAL_PENDING, so it is on disk before the
                // upload is tried. After an accepted upload, registerCheckpointLog is called a
                // second time with a SYNCED copy carrying the same logId.
                registerCheckpointLog(database, entity)
            }

            // 2. Push to the cloud when online; the log is marked SYNCED only if the panel accepted it
            if (_isCloudSyncOnline.value && cloudSyncRepository.syncPatrolLogToCloud(entity).isSuccess) {
                if (database != null) {
                    registerCheckpointLog(database, entity.copy(syncStatus = SyncStatus.SYNCED.name))
                }
                // Only the entry whose logId equals patrolId is rewritten. Older pending logs keep
                // their status, and if no entry matches, nothing changes.
                _patrolLogs.update { logs -> logs.map { if (it.logId == patrolId) it.copy(syncStatus = SyncStatus.SYNCED) else it } }
            } else if (database == null) {
                // With a database the pending count is observed from it; without one it is kept here.
                _pendingOfflineCount.update { it + 1 }
            }
        }

        // Reset idle Dead Man's timer upon successful command execution
        confirmDeadManHeartbeat()

        // Only the first 16 of the 64 hex characters of the digest go into the forensic entry.
        logForensicEvent(
            category = "PATROL",
            title = "Checkpoint Registrado: ${checkpoint.code}",
            details = "${checkpoint.name} verificado vía $method | Hash: ${digest.take(16)}...",
            priority = false
        )

        // The returned log still shows LOCAL_PENDING. The SYNCED state appears only in the flow,
        // later, after the upload is accepted.
        return newLog
    }

    /**
     * Checks a DNI document against the blacklist.
     */
    fun checkBlacklist(dni: String): BlacklistEntry? {
        // Only surrounding whitespace, dots and dashes are removed. Inner spaces or any other
        // character still prevent a match. A blank dni normalizes to an empty string and matches
        // no listed entry.
        val normalizedDni = dni.trim().replace(".", "").replace("-", "")
        // Returns the first entry in list order whose normalized dni is equal, or null when none
        // matches.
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
        // A blacklist hit never throws and never stops the flow. The ticket is still created,
        // stored and logged, only with DENIED status, isBlacklisted set and the entry's reason
        // attached.
        val match = checkBlacklist(visitorDni)
        val isDenied = match != null
        val status = if (isDenied) "DENIED" else "APPROVED"
        val timeStr = dateFormat.format(Date())
        // Four-digit id: millis % 9000 lies in 0..8999, so adding 1000 gives 1000..9999. For
        // example, a remainder of 4321 gives ACC-5321. The value repeats every 9 seconds.
        val idStr = "ACC-" + (System.currentTimeMillis() % 9000 + 1000)

        // Access pass seal for the entrance log
        val seal = "NAD-PASS-" + idStr + "-" + visitorDni.takeLast(4) + "-SECURED"

        // The seal uses the last four characters of the DNI exactly as typed, separators included.
        // For example, 20.345.678 contributes .678, and 20345678 contributes 5678.
        val ticket = AccessTicket(
            ticketId = idStr,
            visitorDni = visitorDni,
            visitorName = visitorName,
            targetLot = targetLot,
            authorizedBy = authorizedBy,
            entryTimestamp = timeStr,
            status = status,
            vehiclePlate = vehiclePlate,
            isBlacklisted = isDenied,
            blacklistReason = match?.reason,
            qrCodePayload = seal
        )

        // Shown in memory right away. With a database, the same ticket is inserted later from an
        // IO coroutine.
        _accessLedger.update { list -> listOf(ticket) + list }

        // Save to the local offline database
        if (database != null) {
            scope.launch(Dispatchers.IO) {
                insertAccessRecord(database, ticket)
            }
        }

        // Denied entries are logged as high priority, approved ones as normal priority.
        logForensicEvent(
            category = "ACCESS",
            title = if (isDenied) "ACCESO DENEGADO (BLACKLIST)" else "Acceso Autorizado: $idStr",
            details = "$visitorName (DNI $visitorDni) -> $targetLot | Estado: $status",
            priority = isDenied
        )

        return ticket
    }


    /**
     * Unlike triggerHighPriorityPanic, it sets no broadcast signal and no full-screen flag. Its
     * position comes from ultimaLat and ultimaLng rather than from parameters.
     */
    fun triggerManualPanic() {
        val now = dateFormat.format(Date())
        val id = "ALERT-${System.currentTimeMillis() % 9000 + 1000}"
        // The alert carries the last known position from the GPS feed.
        val newAlert = PanicAlert(
            alertId = id,
            origin = "VIP_SHIELD",
            severity = "CRITICAL",
            duressCodeFlag = false,
            streamingFeedActive = true,
            lat = ultimaLat,
            lng = ultimaLng,
            triggeredAt = now,
            status = "DISPATCHED",
            notes = "Botón de pánico táctico accionado por usuario"
        )
        _panicAlerts.update { listOf(newAlert) + it }
        // Raising the emergency flag here also keeps the dead-man ticker from raising its own
        // alert while this emergency stays active.
        _isEmergencyActive.value = true
        _isCovertStreaming.value = true

        // Sync & Persist
        val entity = newAlert.toEntity()
        // The local insert and the upload run in separate coroutines, so either may finish first
        // and neither waits for the other.
        database?.let { db ->
            scope.launch(Dispatchers.IO) {
                insertManualPanic(db, entity)
            }
        }
        // The online flag is read once, now. When it is false the upload is skipped, and the alert
        // is kept only in memory and, if a database was given, in storage.
        if (_isCloudSyncOnline.value) {
            scope.launch(Dispatchers.IO) {
                cloudSyncRepository.syncPanicAlertToCloud(entity)
            }
        }

        logForensicEvent(
            category = "DURESS",
            title = "Pánico VIP Disparado Manualmente",
            details = "Alerta $id transmitida a Centro de Operaciones SOC",
            priority = true
        )
    }

    /**
     * The entry is compared with the disarm PIN first and the duress PIN second. If both
     * configured PINs are equal, the entry always disarms and the duress branch cannot run. A
     * non-matching pin returns INVALID_PIN without touching any state.
     */
    fun submitPin(
        pin: String,
        pinDesarme: String,
        pinCoaccion: String,
        lat: Double = 0.0,
        lng: Double = 0.0
    ): PinVerificationResult {
        // Without this guard, a blank entry would equal a blank configured PIN and disarm. Any
        // blank argument returns INVALID_PIN before any comparison.
        if (pin.isBlank() || pinDesarme.isBlank() || pinCoaccion.isBlank()) return PinVerificationResult.INVALID_PIN
        return when {
            pin == pinDesarme -> {
                _isEmergencyActive.value = false
                _isDuressSilentActive.value = false
                _isCovertStreaming.value = false
                logForensicEvent(
                    category = "DURESS",
                    title = "Alarma Desactivada - PIN Normal",
                    details = "Operador autenticado con código seguro de desarme",
                    priority = false
                )
                PinVerificationResult.DISARMED_NORMAL
            }
            // Clears the visible emergency and streaming flags just as a disarm does. The silent
            // flag and a new duress alert record the threat instead.
            pin == pinCoaccion -> {
                // SILENT DURESS TRIGGERED!
                _isDuressSilentActive.value = true
                _isEmergencyActive.value = false
                _isCovertStreaming.value = false

                // Record the duress alert and sync it to the cloud
                val now = dateFormat.format(Date())
                val id = "ALERT-DUR-${System.currentTimeMillis() % 9000 + 1000}"
                // Uses the lat and lng passed in, not ultimaLat and ultimaLng. A caller that omits
                // them records 0.0, 0.0.
                val durAlert = PanicAlert(
                    alertId = id,
                    origin = "VIP_DURESS_PIN",
                    severity = "CRITICAL",
                    duressCodeFlag = true,
                    streamingFeedActive = false,
                    lat = lat,
                    lng = lng,
                    triggeredAt = now,
                    status = "DISPATCHED",
                    notes = "CÓDIGO DE COACCIÓN SILENCIOSA DETECTADO. Operador/VIP bajo amenaza."
                )
                _panicAlerts.update { listOf(durAlert) + it }

                val entity = durAlert.toEntity()
                database?.let { db ->
                    scope.launch(Dispatchers.IO) {
                        insertDuressAlert(db, entity)
                    }
                }
                scope.launch(Dispatchers.IO) {
                    cloudSyncRepository.syncPanicAlertToCloud(entity)
                }

                logForensicEvent(
                    category = "DURESS",
                    title = "ALERTA MÁXIMA: COACCIÓN SILENCIOSA",
                    details = "PIN de coacción activado. Alerta enviada al panel N.A.D.",
                    priority = true
                )
                PinVerificationResult.DURESS_COVERT_TRIGGERED
            }
            else -> PinVerificationResult.INVALID_PIN
        }
    }

    fun toggleStealthBlackout() {
        _isStealthBlackout.update { !it }
    }

    /**
     * Chooses by the current emergency flag, whatever raised it. An emergency from a manual panic
     * or a dead-man timeout is also ended through dismissHighPriorityPanic. Starting one always
     * uses triggerHighPriorityPanic's default arguments.
     */
    fun toggleEmergency() {
        if (_isEmergencyActive.value) {
            dismissHighPriorityPanic(false)
        } else {
            triggerHighPriorityPanic()
        }
    }

    /**
     * When called without arguments, as toggleEmergency does, the fixed default coordinates,
     * altitude and accuracy are recorded rather than ultimaLat and ultimaLng. Returns the
     * broadcast id, not the alert id.
     */
    fun triggerHighPriorityPanic(
        lat: Double = -26.831042,
        lng: Double = -65.205088,
        alt: Double = 482.4,
        accuracy: Float = 2.4f,
        notes: String = "🚨 SEÑAL DE PÁNICO DE ALTA PRIORIDAD - DIFUSIÓN DE EMERGENCIA A SOC"
    ): String {
        val timeStr = dateFormat.format(Date())
        // alertId and broadcastId read the clock separately. Their four-digit parts usually match
        // but can differ if the millisecond changes in between. For example, remainders 4321 and
        // 4322 give ALERT-PRIORITY-5321 and BRD-EMG-5322.
        val alertId = "ALERT-PRIORITY-${System.currentTimeMillis() % 9000 + 1000}"
        val broadcastId = "BRD-EMG-${System.currentTimeMillis() % 9000 + 1000}"

        // operator.value is read three times, for id, name and channel. syncedAt is a raw
        // epoch-millisecond count, unlike the formatted timestamp field.
        val signal = EmergencyBroadcastSignal(
            broadcastId = broadcastId,
            alertId = alertId,
            origin = "HIGH_PRIORITY_PANIC",
            severity = "CRITICAL_PRIORITY_1",
            latitude = lat,
            longitude = lng,
            altitude = alt,
            accuracyMeters = accuracy,
            timestamp = timeStr,
            operatorId = operator.value.userId,
            operatorName = operator.value.fullName,
            status = "BROADCASTING",
            radioChannel = operator.value.radioChannel,
            emergencyMessage = notes,
            isRealTimeGpsLocked = true,
            syncedAt = System.currentTimeMillis()
        )

        // The ledger copy shares alertId with the signal and appends the position and accuracy to
        // the notes, for example " | GPS: (1.5, 2.5) Prec: ±3.0m".
        val simpleAlert = PanicAlert(
            alertId = alertId,
            origin = "HIGH_PRIORITY_PANIC",
            severity = "CRITICAL",
            duressCodeFlag = false,
            streamingFeedActive = true,
            lat = lat,
            lng = lng,
            triggeredAt = timeStr,
            status = "BROADCASTING",
            notes = notes + " | GPS: ($lat, $lng) Prec: ±${accuracy}m"
        )

        // Replaces whatever broadcast was active before, even one that was never resolved.
        _activeEmergencyBroadcast.value = signal
        _isFullScreenPanicActive.value = true
        _isEmergencyActive.value = true
        _isCovertStreaming.value = true

        // Add to alerts ledger
        _panicAlerts.update { listOf(simpleAlert) + it }

        // Persist locally
        database?.let { db ->
            scope.launch(Dispatchers.IO) {
                // Unlike the other panic inserts, insertHighPriorityPanic is also handed this
                // repository.
                insertHighPriorityPanic(db, this@TacticalSecurityRepository, simpleAlert)
            }
        }

        // Transmit to sync via cloud
        scope.launch(Dispatchers.IO) {
            cloudSyncRepository.syncEmergencyBroadcastToCloud(signal)
        }

        logForensicEvent(
            category = "DURESS",
            title = "PÁNICO DE ALTA PRIORIDAD DISPARADO (GPS ACTIVO)",
            details = "Alerta $broadcastId enviada al panel N.A.D. Lat: $lat, Lng: $lng (±${accuracy}m)",
            priority = true
        )

        // The broadcast id is the one the panel knows this alert by.
        return signal.broadcastId
    }

    /**
     * Clears all three flags even when no broadcast exists, so it also ends emergencies from a
     * manual panic or a dead-man timeout. The broadcast is kept with RESOLVED status, not removed,
     * and each further call syncs it as RESOLVED again.
     */
    fun dismissHighPriorityPanic(byBiometric: Boolean = false) {
        _isFullScreenPanicActive.value = false
        _isEmergencyActive.value = false
        _isCovertStreaming.value = false

        val active = _activeEmergencyBroadcast.value
        if (active != null) {
            val resolved = active.copy(
                status = "RESOLVED"
            )
            _activeEmergencyBroadcast.value = resolved

            // Sync the resolved broadcast to the cloud
            scope.launch(Dispatchers.IO) {
                cloudSyncRepository.syncEmergencyBroadcastToCloud(resolved)
            }
        }

        // Neither a PIN nor a biometric is checked in this method. byBiometric only picks the log
        // title.
        logForensicEvent(
            category = "DURESS",
            title = if (byBiometric) "Pánico Desactivado: Validación Biométrica Exitosa" else "Pánico Desactivado con PIN",
            details = "La señal de emergencia en tiempo real fue desactivada con autorización válida.",
            priority = false
        )
    }

    fun setFullScreenPanicVisible(visible: Boolean) {
        _isFullScreenPanicActive.value = visible
    }

    /**
     * SOC acknowledges the active emergency broadcast with the given id; the updated
     * signal is synced to the cloud and a forensic event is logged.
     */
    fun acknowledgeBroadcastBySoc(broadcastId: String) {
        // With no active broadcast or a different id, the signal is left unchanged. The
        // acknowledgement event below is logged either way.
        _activeEmergencyBroadcast.update { active ->
            if (active != null && active.broadcastId == broadcastId) {
                val acknowledgedState = active.copy(status = "ACKNOWLEDGED_BY_SOC")
                scope.launch(Dispatchers.IO) {
                    cloudSyncRepository.syncEmergencyBroadcastToCloud(acknowledgedState)
                }
                acknowledgedState
            } else {
                active
            }
        }
        logForensicEvent(
            category = "DURESS",
            title = "SOC: Acuse de Recibo de Emergencia",
            details = "El Centro de Control confirmó recepción de la señal de pánico $broadcastId",
            priority = true
        )
    }

    /**
     * Marks a QRF (Quick Reaction Force) dispatch on the active emergency broadcast with the given id
     * and syncs the updated signal to the cloud.
     */
    fun dispatchQrfReinforcement(broadcastId: String) {
        // Uses the same id check as acknowledgeBroadcastBySoc, and also replaces the emergency
        // message. The event below is logged even when the id matches nothing.
        _activeEmergencyBroadcast.update { active ->
            if (active != null && active.broadcastId == broadcastId) {
                val qrfState = active.copy(
                    status = "QRF_DISPATCHED",
                    emergencyMessage = "🚨 REFUERZO TÁCTICO QRF DESPACHADO A COORDENADAS GPS"
                )
                scope.launch(Dispatchers.IO) {
                    cloudSyncRepository.syncEmergencyBroadcastToCloud(qrfState)
                }
                qrfState
            } else {
                active
            }
        }
        logForensicEvent(
            category = "DURESS",
            title = "SOC: UNIDAD QRF DESPACHADA",
            details = "Patrulla táctica de intervención rápida despachada a coordenadas GPS en vivo.",
            priority = true
        )
    }

    /**
     * Sets the biometric unlock state of the sensitive entry logs; unlocking is logged as an access event.
     */
    fun setEntryLogsBiometricallyUnlocked(unlocked: Boolean) {
        _isEntryLogsBiometricallyUnlocked.value = unlocked
        if (unlocked) {
            // Only unlocking is logged; setting it back to locked leaves no entry.
            logForensicEvent(
                category = "ACCESS",
                title = "Acceso Biométrico a Registros Sensibles",
                details = "Operador autenticado con Android BiometricPrompt para inspección de padrón y lista negra.",
                priority = false
            )
        }
    }

    /**
     * Sets the biometric unlock state of the tactical comms channel; unlocking is logged as a system event.
     */
    fun setTacticalCommsUnlocked(unlocked: Boolean) {
        _isTacticalCommsUnlocked.value = unlocked
        if (unlocked) {
            logForensicEvent(
                category = "SYSTEM",
                title = "Canal de Comunicaciones Tácticas Desbloqueado Biométricamente",
                details = "Autorización biométrica verificada para transmisión cifrada.",
                priority = false
            )
        }
    }

    /**
     * Prepends an outgoing message to the comms feed and syncs it to the cloud.
     * Priority is raised to FLASH_TACTICAL while an emergency is active.
     */
    fun sendTacticalCommsMessage(text: String, channel: String = "VHF-TAC-04 (156.800 MHz)") {
        // Arguments are passed by position, so their order must match TacticalCommsMessage's
        // constructor exactly. The two true values fill its seventh and eighth parameters.
        val timestamp = dateFormat.format(Date())
        // Four-digit id: millis % 9000 + 1000. For example, a remainder of 250 gives MSG-TX-1250.
        val messageId = "MSG-TX-" + (System.currentTimeMillis() % 9000L + 1000L)
        val userId = operator.value.userId
        val fullName = operator.value.fullName
        val priority = if (_isEmergencyActive.value) "FLASH_TACTICAL" else "HIGH"
        val newMsg = TacticalCommsMessage(
            messageId,
            userId,
            fullName,
            channel,
            text,
            timestamp,
            true,
            true,
            priority
        )
        _tacticalCommsMessages.update { messages -> listOf(newMsg) + messages }
        scope.launch(Dispatchers.IO) {
            cloudSyncRepository.syncTacticalCommsMessage(newMsg)
        }
        // Only the first 30 characters of the text go into the log, and "..." is appended even
        // when the text is shorter.
        logForensicEvent(
            category = "SYSTEM",
            title = "Transmisión Táctica Enviada (Biométrica)",
            details = "Canal $channel | Msg: ${text.take(30)}...",
            priority = false
        )
    }

    /**
     * Resets the dead-man countdown, clears the warning and stamps the operator's last heartbeat.
     */
    fun confirmDeadManHeartbeat() {
        // Also called by registerCheckpoint, so a checkpoint scan counts as a heartbeat. It does
        // not clear isEmergencyActive. After a timeout the ticker therefore counts down again, but
        // raises no new alert until the emergency is cleared.
        _deadManSecondsRemaining.value = defaultDeadManSeconds
        _isDeadManWarning.value = false
        _operator.update { current ->
            val timestamp = dateFormat.format(Date())
            current.copy(lastHeartbeat = timestamp)
        }
    }

    /**
     * Counts the dead-man timer down once per second. The warning is raised in the last 30 seconds;
     * at zero a dead-man panic alert is raised, persisted, synced and logged, once per emergency.
     */
    private fun startDeadManTicker() {
        // The loop never ends on its own and stops only when scope is cancelled. It runs on the
        // scope's own dispatcher; it only counts and updates flows.
        scope.launch {
            // Each tick lowers the count by one. At 0 the else branch is checked every second, and
            // a single alert per emergency comes only from the isEmergencyActive check, not from
            // any latch.
            while (true) {
                delay(1000L)
                if (_deadManSecondsRemaining.value > 0) {
                    _deadManSecondsRemaining.update { it - 1 }
                    // The warning turns on once the value after decrementing is 30 or less, which
                    // is 150 seconds after a reset to 180. The step from 1 to 0 does not set it,
                    // but by then it is already on.
                    if (_deadManSecondsRemaining.value in 1..30) {
                        _isDeadManWarning.value = true
                    }
                } else if (!_isEmergencyActive.value) {
                    // Raising the flag first is what keeps the following ticks from creating a
                    // second alert.
                    _isEmergencyActive.value = true
                    _isDeadManWarning.value = true
                    val timestamp = dateFormat.format(Date())
                    val alertId = "ALERT-DEADMAN-" + (System.currentTimeMillis() % 9000L + 1000L)
                    // Positional arguments follow PanicAlert's order as used in the named calls
                    // elsewhere: id, origin, severity, duress flag, streaming flag, lat, lng,
                    // time, status, notes.
                    val alert = PanicAlert(
                        alertId,
                        "DEAD_MAN_TIMEOUT",
                        "CRITICAL",
                        false,
                        false,
                        ultimaLat,
                        ultimaLng,
                        timestamp,
                        "DISPATCHED",
                        "SWITCH DE HOMBRE MUERTO VENCIDO. Posible incapacitación de guardia."
                    )
                    _panicAlerts.update { alerts -> listOf(alert) + alerts }
                    val entity: PanicAlertEntity = alert.toEntity()
                    // These are children of the ticker's coroutine, so cancelling scope cancels
                    // them too. The insert and the sync do not wait for each other.
                    database?.let { db ->
                        launch(Dispatchers.IO) {
                            insertDeadManAlert(db, entity)
                        }
                    }
                    launch(Dispatchers.IO) {
                        syncDeadManAlert(entity)
                    }
                    // The "3 minutos" in the text matches defaultDeadManSeconds of 180; the two
                    // have to be changed together.
                    logForensicEvent(
                        category = "DURESS",
                        title = "ALERTA SOC: HOMBRE MUERTO DISPARADO",
                        details = "El guardia no confirmó presencia en 3 minutos. Despacho táctico enviado.",
                        priority = true
                    )
                }
            }
        }
    }

    // Persistent worker streaming in the background to simulate vehicle distances
    private fun startConvoyTicker() {
        // Runs on Dispatchers.Default with a 1.5 second pause before each tick, until scope is
        // cancelled. Its distance lives in a local variable, separate from the published value.
        scope.launch(Dispatchers.Default) {
            // antiJammerHeartbeatPings rises by 3 per tick, so the first emitted sample is 14211,
            // about 1.5 s after start.
            var heartbeatPings = 14208L
            var increasing = true
            var tetherDistance = 22.4f
            delay(1500)
            while (true) {
                heartbeatPings += 3L
                // Bounces the local distance. From 22.4 it climbs 0.3 per tick to about 34.4, the
                // first value at or above 34.2, then falls to about 17.9, the first at or below
                // 18.0, and climbs again.
                if (tetherDistance >= 34.2f) increasing = false
                if (tetherDistance <= 18.0f) increasing = true

                // Keep it stable unless breaking tethered connection is triggered
                if (!_convoyTelemetry.value.isCorridorDeviated && _convoyTelemetry.value.tetherDistanceMeters < 35.0f) {
                    // The step is skipped while the published state is deviated or at 35.0 or
                    // more. After simulateTetherBreach the local value therefore stays put, and it
                    // resumes from there once resetConvoyTelemetry clears the flag.
                    tetherDistance += if (increasing) 0.3f else -0.3f
                }

                // Publishes the distance truncated, not rounded, to one decimal, so 25.69 becomes
                // 25.6. This hides the float error that builds up from repeated 0.3 steps.
                _convoyTelemetry.update { 
                    // Only distance (while not frozen) and heartbeat count are rewritten each tick;
                    // isCorridorDeviated keeps whatever was last set.
                    it.copy(
                        tetherDistanceMeters = if (it.isCorridorDeviated || it.tetherDistanceMeters >= 35.0f) it.tetherDistanceMeters else (tetherDistance * 10).toInt() / 10f,
                        antiJammerHeartbeatPings = heartbeatPings
                    )
                }
                delay(1500)
            }
        }
    }

    // Simulator crossing virtual tether
    fun simulateTetherBreach() {
        // 48.5 is above the 35.0 threshold and the deviation flag is set. Both freeze conditions
        // in the ticker therefore hold until resetConvoyTelemetry.
        _convoyTelemetry.update { it.copy(tetherDistanceMeters = 48.5f, isCorridorDeviated = true) }
        logForensicEvent(
            category = "CONVOY",
            title = "RUPTURA DE ATADURA VIRTUAL",
            details = "Separación de vehículos excedió 35m (Actual: 48.5m). Posible emboscada o corte.",
            priority = true
        )
    }

    // Reset simulation
    fun resetConvoyTelemetry() {
        // The ticker's own distance value is not touched.
        _convoyTelemetry.update { it.copy(tetherDistanceMeters = 22.4f, isCorridorDeviated = false) }
    }

    // Segregated simulation for local geofence barriers
    fun simulateGeofenceDrift(isDrifting: Boolean) {
        // Only the flag changes; no position is checked here, and the 250 m in the log text is
        // fixed wording.
        _operator.update { it.copy(isGeofenceBreached = isDrifting) }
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
        // Only the offline-to-online transition triggers the resync and the forensic event; going
        // offline only flips the flag. Logs become SYNCED only as the panel accepts them.
        _isCloudSyncOnline.update { currentlyOnline ->
            if (!currentlyOnline) {
                // Re-sync triggered
                database?.let { db ->
                    scope.launch(Dispatchers.IO) {
                        // markAndSyncAllRecords is also handed the repository. With no database
                        // nothing is resent, yet the forensic event below is still logged.
                        markAndSyncAllRecords(db, this@TacticalSecurityRepository)
                    }
                }
                logForensicEvent(
                    category = "SYSTEM",
                    title = "Reenvío al panel solicitado",
                    details = "Se reenviaron al panel N.A.D. los registros de ronda y las alertas guardadas en el teléfono",
                    priority = false
                )
            }
            // The lambda returns the negation, so the flag flips whichever branch ran.
            !currentlyOnline
        }
    }

    // Immutable Forensic registry system logger
    fun logForensicEvent(category: String, title: String, details: String, priority: Boolean) {
        // The hash covers id, category, title and time, but not details or priority. Two events
        // that differ only in details can therefore carry the same hash if they share the other
        // values.
        val currentDate = dateFormat.format(Date())
        // Five-digit id on the same scheme as patrol logs: millis % 90000 + 10000. For example, a
        // remainder of 5 gives EVT-10005. Events logged in the same millisecond get the same id.
        val eventId = "EVT-${(System.currentTimeMillis() % 90000) + 10000}"
        val rawHashInput = "$eventId|$category|$title|$currentDate"
        val sha256hash = computeSha256(rawHashInput)

        val event = ForensicEvent(
            id = eventId,
            timestamp = currentDate,
            category = category,
            title = title,
            details = details,
            cryptoHash = sha256hash,
            isHighPriority = priority
        )

        _forensicTimeline.update { listOf(event) + it } // Prepending latest events
    }

    // SHA-256 OS standard cryptographic checksum hasher
    fun computeSha256(input: String): String {
        // Each call gets its own MessageDigest instance, so concurrent callers never share digest
        // state.
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Two lowercase hex digits per byte, giving 64 characters for the 32-byte digest. For
        // example, byte 0x0a becomes "0a".
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    // Database Helpers: Mapping from Domain Models to Room Entities and Vice Versa
    internal fun PatrolLog.toEntity(): PatrolLogEntity {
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

    /**
     * Any stored status other than the exact text SYNCED, including unknown or lower-case values,
     * reads back as LOCAL_PENDING.
     */
    internal fun PatrolLogEntity.toDomain(): PatrolLog {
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

    internal fun AccessTicket.toEntity(): AccessRecordEntity {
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

    internal fun AccessRecordEntity.toDomain(): AccessTicket {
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

    /**
     * Unlike PatrolLog, the status stays a plain string on both sides, with no enum conversion.
     */
    internal fun PanicAlert.toEntity(): PanicAlertEntity {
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
        // Five-digit id: millis % 90000 + 10000, so reports created in the same millisecond share
        // an id.
        val reportId = "INC-${(System.currentTimeMillis() % 90000) + 10000}"
        
        // Compute our cryptographic tamper-checking ledger checksum
        val finalSha256 = if (photoSha256.isNotBlank()) {
            // A supplied photo hash becomes the report's hash as is, in place of one computed from
            // the report's text.
            photoSha256
        } else {
            // Without a photo hash, the hash covers id, title, author id, time and description,
            // joined by | in that order.
            computeSha256("$reportId|$title|${_operator.value.userId}|$currentDate|$description")
        }
        
        // Author name, role, radio channel and device fingerprint are taken from the operator and
        // Build at this moment. The fingerprint is manufacturer and model separated by a space.
        val report = IncidentReport(
            reportId = reportId,
            title = title,
            description = description,
            photoUri = photoUri,
            forensicHash = finalSha256,
            timestamp = currentDate,
            gpsLat = gpsLat,
            gpsLng = gpsLng,
            guardId = _operator.value.userId,
            severity = severity,
            syncStatus = "PENDIENTE",
            category = category,
            sectorLot = sectorLot,
            authorName = _operator.value.fullName,
            authorRole = "Guardia de Seguridad (${_operator.value.assignedPerimeter})",
            radioChannel = _operator.value.radioChannel,
            deviceFingerprint = "${Build.MANUFACTURER} ${Build.MODEL}"
        )
        _incidentReports.update { listOf(report) + it } // Prepending
        
        // The local write, the upload and the stored delivery status run in this order in one
        // coroutine, so the stored status is the upload's result.
        scope.launch(Dispatchers.IO) {
            // Persist to local Room
            database?.let { db ->
                insertIncidentReport(db, report)
            }

            // Try to sync to the cloud panel instantly
            val cloudResult = cloudSyncRepository.syncIncidentReportToCloud(report)
            // Only isSuccess of the Result decides the outcome; the cause of a failure is not
            // kept.
            val isSynced = cloudResult.isSuccess
            // Exactly two outcomes, each replacing PENDIENTE both in memory and in the database.
            val deliveredStatus = if (isSynced) "ENVIADO_PANEL" else "SIN_SEÑAL"
            // Update status in our reports list to show if it was delivered
            _incidentReports.update { currentReports ->
                currentReports.map { r ->
                    if (r.reportId == reportId) {
                        r.copy(syncStatus = deliveredStatus)
                    } else {
                        r
                    }
                }
            }
            database?.let { db ->
                insertIncidentReport(db, report.copy(syncStatus = deliveredStatus))
            }
        }
        
        // Mark as forensic milestone
        logForensicEvent(
            category = "INCIDENT",
            title = "Novedad/Incidente Registrado: $reportId",
            details = "[$category] $title en $sectorLot por ${_operator.value.fullName} | Huella SHA-256: ${finalSha256.take(16)}...",
            priority = severity in listOf("CRITICAL", "ALTA", "CRÍTICA")
        )
        
        // Returned with PENDIENTE status. The delivered status appears only in the flow once the
        // upload returns.
        return report
    }

    // --- Forensic Timeline JSON Exporter ---
    fun exportForensicTimelineJson(): String {
        // Each flow is read once, so the counts and the arrays agree even if a list changes while
        // the string is built.
        val logs = _patrolLogs.value
        val panics = _panicAlerts.value
        val incidents = _incidentReports.value

        // Built from string templates. Only panic notes and incident descriptions have their
        // double quotes escaped; every other value is inserted as it is.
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

        // Includes photo URI, cloud URL and sync status, but not the category, sector or author
        // fields that the report model also holds.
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
        // The seal hashes only the time and the three counts, not the records themselves. For
        // three logs, one alert and no reports it hashes FORENSIC_EXPORT_<time>_3_1_0, so two
        // exports in the same second with the same counts get the same seal.
        val exportHash = computeSha256("FORENSIC_EXPORT_${timestamp}_${logs.size}_${panics.size}_${incidents.size}")

        // soc_status reflects only the online flag at export time, not the actual delivery state
        // of the records.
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

    /**
     * Only these twelve fields are stored. Category, sectorLot, authorName, authorRole,
     * radioChannel and deviceFingerprint are not among them.
     */
    internal fun IncidentReport.toEntity(): IncidentReportEntity {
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

    /**
     * Fields that the entity does not hold take IncidentReport's own default values on the way
     * back.
     */
    internal fun IncidentReportEntity.toDomain(): IncidentReport {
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

    internal fun PanicAlertEntity.toDomain(): PanicAlert {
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
        _currentRole.value = role
        logForensicEvent(
            category = "AUDIT",
            title = "CAMBIO DE PERFIL OPERATIVO: ${role.title}",
            details = "El usuario activo seleccionó el perfil ${role.name} (${role.description})",
            priority = false
        )
    }

    /**
     * Both ids must exist in memory, or the method returns with nothing changed and nothing
     * logged. The guard's previous post, if any, is left as it is.
     */
    fun assignGuardToPost(guardId: String, postId: String) {
        val targetPost = _securityPosts.value.find { it.postId == postId } ?: return
        val targetGuard = _securityGuards.value.find { it.guardId == guardId } ?: return

        // Posts and guards are updated in two separate steps, so a collector can briefly see one
        // change without the other.
        _securityPosts.update { currentPosts ->
            currentPosts.map {
                if (it.postId == postId) {
                    it.copy(
                        assignedGuardId = targetGuard.guardId,
                        assignedGuardName = targetGuard.fullName,
                        coverageStatus = "CUBIERTO"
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
            // Each DAO call is skipped when database is null. The two writes run one after the
            // other in the same coroutine.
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

    /**
     * The post is released only in memory: the database gets just the guard's shift and status. In
     * memory the post keeps its assignedGuardId and the guard keeps its assignedPostId.
     */
    fun assignGuardFranco(guardId: String) {
        val targetGuard = _securityGuards.value.find { it.guardId == guardId } ?: return
        _securityGuards.update { currentGuards ->
            currentGuards.map {
                if (it.guardId == guardId) {
                    it.copy(
                        status = "DE_FRANCO",
                        currentShift = "FRANCO PROGRAMADO"
                    )
                } else {
                    it
                }
            }
        }
        // Release the guard's post, if any, so it awaits a relief
        if (targetGuard.assignedPostId.isNotEmpty() && targetGuard.assignedPostId != "POST-00") {
            // An empty id and POST-00 both count as having no post, so a guard on POST-00 releases
            // nothing.
            _securityPosts.update { currentPosts ->
                currentPosts.map {
                    if (it.postId == targetGuard.assignedPostId) {
                        it.copy(
                            coverageStatus = "RELEVO_PENDIENTE",
                            assignedGuardName = "Sin asignar (Franco de ${targetGuard.fullName})"
                        )
                    } else {
                        it
                    }
                }
            }
        }
        scope.launch(Dispatchers.IO) {
            database?.securityGuardDao()?.updateGuardShift(guardId, "FRANCO PROGRAMADO", "DE_FRANCO")
        }
        logForensicEvent(
            category = "SUPERVISION",
            title = "Asignación de Franco: ${targetGuard.fullName}",
            details = "El guardia ${targetGuard.fullName} (${targetGuard.guardId}) pasa a estado DE_FRANCO.",
            priority = false
        )
    }

    /**
     * No existence check and no log entry. An unknown id changes nothing in memory but is still
     * handed to the DAO.
     */
    fun updateGuardShift(guardId: String, newShift: String, newStatus: String) {
        _securityGuards.update { list ->
            list.map {
                if (it.guardId == guardId) it.copy(currentShift = newShift, status = newStatus) else it
            }
        }

        scope.launch(Dispatchers.IO) {
            database?.securityGuardDao()?.updateGuardShift(guardId, newShift, newStatus)
        }
    }

    fun registerExtendedAccess(
        category: AccessCategory,
        personDni: String,
        personName: String,
        targetLot: String,
        authorizedBy: String,
        company: String = "",
        vehiclePlate: String? = null,
        vehicleType: String = "Automóvil",
        hasDocRetained: Boolean = false,
        toolsDeclared: String = "",
        gateName: String = "Portería Principal"
    ): Result<AccessRecordDetails> {
        // All three required fields are trimmed first, so input made only of spaces counts as
        // empty.
        val rawDni = personDni.trim()
        val name = personName.trim()
        val lot = targetLot.trim()

        if (rawDni.isEmpty() || name.isEmpty() || lot.isEmpty()) {
            // Returns a failure instead of throwing, and nothing is stored or logged.
            return Result.failure(IllegalArgumentException("DNI, Nombre y Lote son campos obligatorios"))
        }

        // Blacklist Check 
        // The same check as the gate's: dots and dashes are stripped on both sides, so "20345678",
        // "20-345-678" and "20.345.678" match the same entry.
        val matchedBl = checkBlacklist(rawDni)

        // A denied attempt is still recorded, with DENEGADO_LISTA_NEGRA status, a BLOCKED payload
        // and hasDocRetained forced to false. A CRITICAL supervisor alert follows.
        if (matchedBl != null) {
            // millis % 100000 with no offset gives 0..99999 with no padding. For example, a
            // remainder of 42 gives ACC-DEN-42.
            val details = AccessRecordDetails(
                ticketId = "ACC-DEN-${System.currentTimeMillis() % 100000}",
                category = category,
                personDni = rawDni,
                personName = name,
                targetLot = lot,
                authorizedBy = authorizedBy,
                company = company,
                vehiclePlate = vehiclePlate,
                vehicleType = vehicleType,
                hasDocRetained = false,
                toolsDeclared = toolsDeclared,
                entryTimestamp = dateFormat.format(Date()),
                exitTimestamp = null,
                status = "DENEGADO_LISTA_NEGRA",
                guardId = _operator.value.userId,
                gateName = gateName,
                qrCodePayload = "BLOCKED"
            )
            _extendedAccessRecords.update { listOf(details) + it }
            
            scope.launch(Dispatchers.IO) {
                database?.extendedAccessDao()?.insertAccess(details.toEntity())
            }

            // Trigger high-impact security warning
            triggerSupervisorAlert(
                title = "🚨 ACCESO DENEGADO: LISTA NEGRA",
                details = "DNI $rawDni ($name) intentó ingresar a $lot. Interceptado.",
                priority = "CRITICAL"
            )

            // The record was already saved, so a failure returned here does not mean that nothing
            // was written.
            return Result.failure(IllegalStateException("PERSONA EN LISTA NEGRA. ACCESO DENEGADO DE INMEDIATO."))
        }

        // Special Work Alert Check
        if (category == AccessCategory.OBRA_CONSTRUCCION) {
            // Uses the device's local hour. Before 07:00 or from 18:00 on, for example at 06:59 or
            // 18:00, a HIGH alert is raised, but the entry is still admitted.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            if (hour < 7 || hour >= 18) {
                triggerSupervisorAlert(
                    title = "⚠️ ALERTA OBRA: FUERA DE HORARIO",
                    details = "Personal de obra $name ($company) intenta ingresar fuera del horario permitido (07:00 a 18:00).",
                    priority = "HIGH"
                )
            }
        }

        val entryTimestamp = dateFormat.format(Date())
        // Same millis % 100000 id scheme with ACC-EXT-. The QR payload joins the category code,
        // the trimmed DNI with any dots it was typed with, and the lot.
        val newRecord = AccessRecordDetails(
            ticketId = "ACC-EXT-${System.currentTimeMillis() % 100000}",
            category = category,
            personDni = rawDni,
            personName = name,
            targetLot = lot,
            authorizedBy = authorizedBy,
            company = company,
            vehiclePlate = vehiclePlate,
            vehicleType = vehicleType,
            hasDocRetained = hasDocRetained,
            toolsDeclared = toolsDeclared,
            entryTimestamp = entryTimestamp,
            exitTimestamp = null,
            status = "ADMITIDO_EN_PREDIO",
            guardId = _operator.value.userId,
            gateName = gateName,
            qrCodePayload = "NAD-PASS-${category.code}-${rawDni}-${lot}"
        )

        _extendedAccessRecords.update { listOf(newRecord) + it }

        scope.launch(Dispatchers.IO) {
            database?.extendedAccessDao()?.insertAccess(newRecord.toEntity())
        }

        // Send the admitted visitor to the panel
        enviarVisitaAlPanel(newRecord)

        logForensicEvent(
            category = "ACCESS",
            title = "Ingreso Registrado: ${category.title}",
            details = "$name (DNI: $rawDni) -> $lot. Autorizado por: $authorizedBy. Retención DNI: ${if (hasDocRetained) "SÍ" else "NO"}.",
            priority = false
        )
        return Result.success(newRecord)
    }

    /**
     * Builds one JSON object per visit and sends it from an IO coroutine. It runs on entry and
     * again on exit with the whole record, so the receiver sees the same id twice, with estado
     * going from EN_PLANTA to EGRESADO.
     */
    private fun enviarVisitaAlPanel(r: AccessRecordDetails) {
        // Reformats a stored timestamp with the given pattern; empty on missing or unparsable input
        fun formatTimestamp(timestamp: String?, pattern: String): String {
            return runCatching {
                // A null timestamp becomes an empty string, whose parse throws. runCatching turns
                // that failure, and the one from !!, into the empty default.
                SimpleDateFormat(pattern, Locale.US).format(dateFormat.parse(timestamp ?: "")!!)
            }.getOrDefault("")
        }

        // Date and clock time are rendered in the device's default zone from the stored UTC value,
        // since these formatters set no zone.
        val entryDate = formatTimestamp(r.entryTimestamp, "yyyy-MM-dd")
        val entryTime = formatTimestamp(r.entryTimestamp, "HH:mm:ss")
        val exitTimeStr = formatTimestamp(r.exitTimestamp, "HH:mm:ss")

        val payload = JSONObject().apply {
            put("id", r.ticketId)
            put("fecha", entryDate)
            put("horaIngreso", entryTime)
            put("horaSalida", exitTimeStr)
            put("nombreCompleto", r.personName)
            put("dni", r.personDni)
            // A blank company falls back to the category title.
            put("empresaOContratista", r.company.ifBlank { r.category.title })
            put("personaAQuienVisita", r.targetLot)
            // The category title, then the tools when any are declared, joined by " · ". For
            // example: "<category title> · Herramientas: taladro".
            put(
                "motivoVisita",
                listOfNotNull(
                    r.category.title,
                    r.toolsDeclared.takeIf { it.isNotBlank() }?.let { "Herramientas: $it" }
                ).joinToString(" · ")
            )
            put("vehiculoPatente", r.vehiclePlate.orEmpty())
            put("tarjetaPaseNumero", r.ticketId)
            // Names the current operator, not r.guardId, so an exit sent later names whoever is
            // operating at that time.
            put("guardiaResponsable", _operator.value.fullName)
            put("estado", if (r.exitTimestamp == null) "EN_PLANTA" else "EGRESADO")
            put("autorizadoPor", r.authorizedBy)
            put("porteria", r.gateName)
            put("origen", "N.A.D. Country Pro")
        }

        scope.launch(Dispatchers.IO) {
            sendVisitaToPanel(payload)
        }
    }

    /**
     * An unknown ticketId changes nothing in memory and sends nothing to the panel, but the DAO
     * call and the log entry still happen. A second call overwrites the exit time and sends again.
     */
    fun registerExitAccess(ticketId: String) {
        val timestamp = dateFormat.format(Date())
        _extendedAccessRecords.update { list ->
            list.map {
                if (it.ticketId == ticketId) {
                    // hasDocRetained is cleared on exit, matching the log text that the document
                    // is returned.
                    it.copy(hasDocRetained = false, exitTimestamp = timestamp, status = "EGRESADO")
                } else it
            }
        }

        scope.launch(Dispatchers.IO) {
            database?.extendedAccessDao()?.markExit(ticketId, timestamp)
        }

        // Actualiza el panel con la hora de salida de la visita
        _extendedAccessRecords.value.firstOrNull { it.ticketId == ticketId }?.let {
            // Reads the flow after the update, so the panel gets the record with its new exit time
            // and EGRESADO state.
            enviarVisitaAlPanel(it)
        }

        logForensicEvent(
            category = "ACCESS",
            title = "Egreso Registrado: $ticketId",
            details = "Salida confirmada del predio. Documento devuelto en garita si estaba retenido.",
            priority = false
        )
    }

    /**
     * No validation: every argument is stored as given, and the status is always FIRMADO_CONFORME
     * whatever the delivery flags say.
     */
    fun registerGuardHandover(
        postId: String, postName: String,
        outgoingGuardId: String, outgoingGuardName: String,
        incomingGuardId: String, incomingGuardName: String,
        handyStatus: String, keysDelivered: Boolean, flashlightDelivered: Boolean,
        armorVestDelivered: Boolean, pendingOrders: String
    ): GuardShiftHandover {
        val now = dateFormat.format(Date())
        // The seal covers the post, both guard ids and the time only, not the equipment flags or
        // the pending orders.
        val signature = computeSha256("HANDOVER_${postId}_${outgoingGuardId}_${incomingGuardId}_${now}")

        val handover = GuardShiftHandover(
            handoverId = "HND-${System.currentTimeMillis() % 100000}",
            postId = postId,
            postName = postName,
            outgoingGuardId = outgoingGuardId,
            outgoingGuardName = outgoingGuardName,
            incomingGuardId = incomingGuardId,
            incomingGuardName = incomingGuardName,
            timestamp = now,
            handyVhfStatus = handyStatus,
            keysDelivered = keysDelivered,
            flashlightDelivered = flashlightDelivered,
            armorVestDelivered = armorVestDelivered,
            pendingOrders = pendingOrders,
            cryptoSeal = signature,
            status = "FIRMADO_CONFORME"
        )

        _guardHandovers.update { listOf(handover) + it }

        scope.launch(Dispatchers.IO) {
            database?.guardHandoverDao()?.insertHandover(handover.toEntity())
        }

        logForensicEvent(
            category = "SUPERVISION",
            title = "Pase de Guardia: $postName",
            details = "Relevo completado entre $outgoingGuardName y $incomingGuardName. Handy: $handyStatus. Criptosello: ${signature.take(12)}...",
            priority = false
        )

        return handover
    }

    fun submitSupervisorInspection(
        postId: String, postName: String,
        guardId: String, guardName: String,
        uniformRating: Int, vigilanceRating: Int, equipmentRating: Int, postCleanlinessRating: Int,
        observations: String, actionTaken: String
    ): SupervisorInspection {
        val now = dateFormat.format(Date())
        // Plain mean of the four ratings as a float. For example, 4, 3, 2, 2 gives 2.75, which is
        // below 3.0, so the log entry is high priority and a HIGH alert follows. No range is
        // enforced on the ratings.
        val avgScore = (uniformRating + vigilanceRating + equipmentRating + postCleanlinessRating) / 4.0f
        // The float's default text goes into the hash, so 2.75 appears as "2.75" and 4 as "4.0".
        val signature = computeSha256("INSPECTION_${postId}_${guardId}_${avgScore}_${now}")

        val inspection = SupervisorInspection(
            inspectionId = "INSP-${System.currentTimeMillis() % 100000}",
            supervisorId = _operator.value.userId,
            supervisorName = _operator.value.fullName,
            postId = postId,
            postName = postName,
            guardOnDutyId = guardId,
            guardOnDutyName = guardName,
            timestamp = now,
            uniformRating = uniformRating,
            vigilanceRating = vigilanceRating,
            equipmentRating = equipmentRating,
            postCleanlinessRating = postCleanlinessRating,
            overallScore = avgScore,
            observations = observations,
            actionTaken = actionTaken,
            forensicHash = signature
        )

        _supervisorInspections.update { listOf(inspection) + it }

        // Update guard and post tracking metrics automatically
        _securityPosts.update { posts -> posts.map { if (it.postId == postId) it.copy(lastInspectionScore = avgScore) else it } }
        // The guard's uniformScore takes the overall average, not uniformRating alone.
        _securityGuards.update { guards -> guards.map { if (it.guardId == guardId) it.copy(uniformScore = avgScore) else it } }

        scope.launch(Dispatchers.IO) {
            database?.supervisorInspectionDao()?.insertInspection(inspection.toEntity())
        }

        // String.format without a locale uses the device's, so the decimal separator in the text
        // may be a comma.
        logForensicEvent(
            category = "AUDIT",
            title = "Acta de Inspección de Puesto: $postName",
            details = "Calificación general: ${String.format("%.1f", avgScore)}★. Guardia: $guardName. Medida: $actionTaken. Hash: ${signature.take(12)}...",
            priority = avgScore < 3.0f
        )

        if (avgScore < 3.0f) {
            triggerSupervisorAlert(
                "⚠️ ALERTA AUDITORÍA: PUNTUACIÓN BAJA",
                "Puesto ${postName} fiscalizado con ${String.format("%.1f", avgScore)}★ (Insuficiente). Se requiere intervención.",
                "HIGH"
            )
        }

        return inspection
    }

    /**
     * priority is a free string. Only CRITICAL and HIGH make the forensic entry high priority, and
     * any other value is still sent.
     */
    fun triggerSupervisorAlert(title: String, details: String, priority: String) {
        val formattedAlert = "[${displayTimeFormat.format(Date())}] $title: $details"
        _supervisorAlerts.update { listOf(formattedAlert) + it.take(20) }

        scope.launch(Dispatchers.IO) {
            // sendSupervisorAlert receives the repository and the priority. It runs after the
            // alert is already visible in memory.
            sendSupervisorAlert(title, details, this@TacticalSecurityRepository, priority)
        }

        logForensicEvent(
            category = "SUPERVISION",
            title = title,
            details = details,
            priority = (priority == "CRITICAL" || priority == "HIGH")
        )
    }

    /**
     * Each type writes a header row and then one row per item, each ending in \n. Quoted text
     * fields are not escaped, except incident descriptions, whose double quotes become single
     * quotes. Unquoted fields such as ids and timestamps go in raw.
     */
    fun exportToGoogleSheetsCsv(type: SheetExportType): String {
        val builder = StringBuilder()

        when (type) {
            SheetExportType.TURNOS_Y_FRANCOS -> {
                builder.append("ID_Turno,Legajo_Guardia,Nombre_Guardia,ID_Puesto,Nombre_Puesto,Fecha,Tipo_Turno,Horas_Esperadas,Estado_Asistencia,Hora_Ingreso,Hora_Egreso,Observaciones\n")
                _shiftSchedules.value.forEach { sched ->
                    builder.append("${sched.scheduleId},${sched.guardId},\"${sched.guardName}\",${sched.postId},\"${sched.postName}\",${sched.date},${sched.shiftType},${sched.hoursExpected},${sched.attendanceStatus},${sched.clockIn ?: ""},${sched.clockOut ?: ""},\"${sched.notes}\"\n")
                }
            }
            SheetExportType.ASISTENCIA_Y_HORAS -> {
                builder.append("Legajo,Nombre_Completo,DNI,Rol_Operativo,Puesto_Asignado,Turno_Actual,Estado_Servicio,Telefono,Puntaje_Auditoria,Canal_VHF\n")
                _securityGuards.value.forEach { guard ->
                    builder.append("${guard.guardId},\"${guard.fullName}\",${guard.dni},${guard.role.code},\"${guard.assignedPostName}\",\"${guard.currentShift}\",${guard.status},${guard.phone},${guard.uniformScore},${guard.radioChannel}\n")
                }
            }
            SheetExportType.LIBRO_NOVEDADES -> {
                builder.append("ID_Reporte,Fecha_Hora,Titulo,Severidad,Guardia_Autor,Canal_VHF,Hash_SHA256,Descripcion\n")
                // The channel column is the fixed text VHF-TAC-01 for every report, not the
                // report's radioChannel.
                _incidentReports.value.forEach { rep ->
                    builder.append("${rep.reportId},${rep.timestamp},\"${rep.title}\",${rep.severity},${rep.guardId},\"VHF-TAC-01\",${rep.forensicHash},\"${rep.description.replace("\"", "'")}\"\n")
                }
            }
            SheetExportType.REGISTRO_ACCESOS -> {
                builder.append("Ticket_ID,Categoria,DNI,Nombre_Persona,Lote_Destino,Autorizado_Por,Empresa,Patente,Tipo_Vehiculo,Doc_Retenido,Herramientas_Declaradas,Hora_Ingreso,Hora_Egreso,Estado_Actual,Garita\n")
                _extendedAccessRecords.value.forEach { rec ->
                    builder.append("${rec.ticketId},${rec.category.code},${rec.personDni},\"${rec.personName}\",${rec.targetLot},\"${rec.authorizedBy}\",\"${rec.company}\",${rec.vehiclePlate ?: ""},\"${rec.vehicleType}\",${if (rec.hasDocRetained) "SI" else "NO"},\"${rec.toolsDeclared}\",${rec.entryTimestamp},${rec.exitTimestamp ?: ""},${rec.status},\"${rec.gateName}\"\n")
                }
            }
        }
        return builder.toString()
    }

    /**
     * Any Exception thrown while importing is caught and returned as a failed result with a count
     * of 0.
     */
    fun importFromGoogleSheetsCsv(type: SheetExportType, csvText: String): SheetImportResult {
        try {
            // Blank lines are dropped before the header check, so a header followed only by empty
            // lines is rejected as empty.
            val lines = csvText.lines().filter { it.isNotBlank() }
            if (lines.size <= 1) {
                return SheetImportResult(false, 0, "El archivo o texto está vacío o sólo contiene encabezados.")
            }
            // The first non-blank line is always treated as the header and is never checked.
            val dataLines = lines.drop(1)
            // Counts accepted rows only; also used as the suffix of generated ids.
            var index = 0

            when (type) {
                SheetExportType.TURNOS_Y_FRANCOS -> {
                    val schedules = mutableListOf<ShiftSchedule>()
                    dataLines.forEach { line ->
                        val cols = parseCsvLine(line)
                        // Rows with fewer than seven columns are skipped without notice and not
                        // counted.
                        if (cols.size >= 7) {
                            // An empty first column gets SCH-<millis % 100000>-<index>, where
                            // index counts the rows accepted so far, for example SCH-4821-0 and
                            // then SCH-4821-1 within the same millisecond. A non-numeric hours
                            // column becomes 8.
                            val sched = ShiftSchedule(
                                scheduleId = cols.getOrNull(0).takeIf { it?.isNotEmpty() == true } ?: "SCH-${System.currentTimeMillis() % 100000}-$index",
                                guardId = cols.getOrNull(1) ?: "",
                                guardName = cols.getOrNull(2) ?: "Guardia",
                                postId = cols.getOrNull(3) ?: "POST-01",
                                postName = cols.getOrNull(4) ?: "Puesto General",
                                date = cols.getOrNull(5) ?: "2026-09-20",
                                shiftType = cols.getOrNull(6) ?: "MAÑANA",
                                hoursExpected = cols.getOrNull(7)?.toIntOrNull() ?: 8,
                                attendanceStatus = cols.getOrNull(8) ?: "PROGRAMADO",
                                clockIn = cols.getOrNull(9).takeIf { it?.isNotBlank() == true },
                                clockOut = cols.getOrNull(10).takeIf { it?.isNotBlank() == true },
                                notes = cols.getOrNull(11) ?: "Importado de Google Sheets"
                            )
                            schedules.add(sched)
                            index++
                        }
                    }
                    if (schedules.isNotEmpty()) {
                        // Imported rows go before existing ones. A row whose id matches an
                        // existing schedule is added again, not merged.
                        _shiftSchedules.update { curr -> schedules + curr }
                        scope.launch(Dispatchers.IO) {
                            database?.shiftScheduleDao()?.insertAll(schedules.map { it.toEntity() })
                        }
                    }
                }
                SheetExportType.REGISTRO_ACCESOS -> {
                    val accesses = mutableListOf<AccessRecordDetails>()
                    dataLines.forEach { line ->
                        val cols = parseCsvLine(line)
                        // Five columns are enough here: ticket, category, DNI, name and lot. Every
                        // later column falls back to a default.
                        if (cols.size >= 5) {
                            // Category is matched case-insensitively on DELIVERY, OBRA and
                            // SERVICIO only; any other text becomes VISITA_PROPIETARIO. Only SI,
                            // in any case, counts as a retained document, and the export writes SI
                            // and NO.
                            val access = AccessRecordDetails(
                                ticketId = cols.getOrNull(0).takeIf { it?.isNotEmpty() == true } ?: "ACC-IMP-${System.currentTimeMillis() % 100000}-$index",
                                category = when (cols.getOrNull(1)?.uppercase(Locale.ROOT)) {
                                    "DELIVERY" -> AccessCategory.DELIVERY_CADETE
                                    "OBRA" -> AccessCategory.OBRA_CONSTRUCCION
                                    "SERVICIO" -> AccessCategory.MANTENIMIENTO_SERVICIO
                                    else -> AccessCategory.VISITA_PROPIETARIO
                                },
                                personDni = cols.getOrNull(2) ?: "00000000",
                                personName = cols.getOrNull(3) ?: "Visitante",
                                targetLot = cols.getOrNull(4) ?: "Lote General",
                                authorizedBy = cols.getOrNull(5) ?: "Propietario",
                                company = cols.getOrNull(6) ?: "",
                                vehiclePlate = cols.getOrNull(7).takeIf { it?.isNotBlank() == true },
                                vehicleType = cols.getOrNull(8) ?: "Automóvil",
                                hasDocRetained = cols.getOrNull(9).equals("SI", ignoreCase = true),
                                toolsDeclared = cols.getOrNull(10) ?: "",
                                entryTimestamp = cols.getOrNull(11) ?: dateFormat.format(Date()),
                                exitTimestamp = cols.getOrNull(12).takeIf { it?.isNotBlank() == true },
                                status = cols.getOrNull(13) ?: "ADMITIDO_EN_PREDIO",
                                gateName = cols.getOrNull(14) ?: "Portería Principal",
                                guardId = "NAD-IMP-$index"
                            )
                            accesses.add(access)
                            index++
                        }
                    }
                    // Imported rows are neither checked against the blacklist nor sent to the
                    // panel, and no forensic event is logged for them.
                    if (accesses.isNotEmpty()) {
                        _extendedAccessRecords.update { curr -> accesses + curr }
                        scope.launch(Dispatchers.IO) {
                            database?.extendedAccessDao()?.insertAll(accesses.map { it.toEntity() })
                        }
                    }
                }
                else -> {
                    // TURNOS_Y_FRANCOS and REGISTRO_ACCESOS are the only importable types. The
                    // others return here before anything is stored.
                    return SheetImportResult(false, 0, "Este tipo de planilla solo se puede exportar. Para importar usá \"${SheetExportType.REGISTRO_ACCESOS.title}\".")
                }
            }
            // index equals the number of rows accepted, which may be fewer than the data lines.
            return SheetImportResult(true, index, "Se importaron con éxito $index registros desde la planilla de Google Sheets / Excel.")
        } catch (e: Exception) {
            return SheetImportResult(false, 0, "Error de formato al importar: ${e.message}")
        }
    }

    // Splits on tabs when the line has any, else on commas; quote characters toggle
    // quoting and are not kept.
    private fun parseCsvLine(line: String): List<String> {
        // The delimiter is chosen line by line, so a file mixing tab and comma lines is split
        // differently from one line to the next.
        val delimiter = if (line.contains('\t')) '\t' else ','
        val cols = mutableListOf<String>()
        var isQuoted = false
        val sb = StringBuilder()
        for (char in line) {
            // For example, a,"b, c",d gives the columns a, b, c (kept as one) and d. A doubled
            // quote toggles twice and leaves no character, so ""x"" reads as x.
            when (char) {
                '"' -> isQuoted = !isQuoted
                delimiter -> {
                    if (!isQuoted) {
                        // Each column is trimmed, including text that was inside quotes, so spaces
                        // at the ends of a quoted value are lost too.
                        cols.add(sb.toString().trim())
                        sb.clear()
                    } else {
                        sb.append(char)
                    }
                }
                else -> sb.append(char)
            }
        }
        // The last column is added after the loop, so a trailing delimiter gives an empty final
        // column and an empty line gives one empty column.
        cols.add(sb.toString().trim())
        return cols
    }

// ── Domain ↔ Entity mappers ──────────────────────────────────────────────

    internal fun SecurityGuard.toEntity(): SecurityGuardEntity =
        SecurityGuardEntity(
            guardId, fullName, dni, role.name, assignedPostId, assignedPostName,
            currentShift, status, phone, uniformScore, assignedSector, radioChannel
        )

    /**
     * An unknown or renamed roleCode falls back to PORTERIA_ACCESOS instead of failing. toEntity
     * stores role.name, which valueOf reads back.
     */
    internal fun SecurityGuardEntity.toDomain(): SecurityGuard {
        val role = try {
            UserRole.valueOf(roleCode)
        } catch (e: Exception) {
            UserRole.PORTERIA_ACCESOS
        }
        return SecurityGuard(
            guardId, fullName, dni, role, assignedPostId, assignedPostName,
            currentShift, status, phone, uniformScore, assignedSector, radioChannel
        )
    }

    /**
     * Both directions pass arguments by position, so their order must match the constructors of
     * SecurityPostEntity and SecurityPost. A reordered field of the same type would be mapped into
     * the wrong slot without any error.
     */
    internal fun SecurityPost.toEntity(): SecurityPostEntity =
        SecurityPostEntity(
            postId, name, category, assignedGuardId, assignedGuardName, coverageStatus,
            radioChannel, currentShift, lastInspectionScore, pendingNovedadesCount, locationDescription
        )

    internal fun SecurityPostEntity.toDomain(): SecurityPost =
        SecurityPost(
            postId, name, category, assignedGuardId, assignedGuardName, coverageStatus,
            radioChannel, currentShift, lastInspectionScore, pendingNovedadesCount, locationDescription
        )

    /**
     * Positional like the post mappers, while the reverse mapper below uses names; both have to
     * follow the same field list.
     */
    internal fun ShiftSchedule.toEntity(): ShiftScheduleEntity =
        ShiftScheduleEntity(
            scheduleId, guardId, guardName, postId, postName, date, shiftType,
            hoursExpected, attendanceStatus, clockIn, clockOut, notes
        )

    // === Mappings (Domain <-> Entity) ===

    internal fun ShiftScheduleEntity.toDomain(): ShiftSchedule {
        return ShiftSchedule(
            scheduleId = this.scheduleId,
            guardId = this.guardId,
            guardName = this.guardName,
            postId = this.postId,
            postName = this.postName,
            date = this.date,
            shiftType = this.shiftType,
            hoursExpected = this.hoursExpected,
            attendanceStatus = this.attendanceStatus,
            clockIn = this.clockIn,
            clockOut = this.clockOut,
            notes = this.notes
        )
    }

    /**
     * The entity stores the enum name, as written by AccessRecordDetails.toEntity, so valueOf
     * finds it unless the constant was renamed.
     */
    internal fun ExtendedAccessEntity.toDomain(): AccessRecordDetails {
        return AccessRecordDetails(
            ticketId = this.ticketId,
            // Unknown category codes fall back to an owner's visit
            category = try { AccessCategory.valueOf(this.categoryCode) } catch (e: Exception) { AccessCategory.VISITA_PROPIETARIO },
            personDni = this.personDni,
            personName = this.personName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            company = this.company,
            vehiclePlate = this.vehiclePlate,
            vehicleType = this.vehicleType,
            hasDocRetained = this.hasDocRetained,
            toolsDeclared = this.toolsDeclared,
            entryTimestamp = this.entryTimestamp,
            exitTimestamp = this.exitTimestamp,
            status = this.status,
            guardId = this.guardId,
            gateName = this.gateName,
            qrCodePayload = this.qrCodePayload
        )
    }

    /**
     * One-to-one copy of every field; GuardShiftHandover.toEntity below is its exact reverse.
     */
    internal fun GuardHandoverEntity.toDomain(): GuardShiftHandover {
        return GuardShiftHandover(
            handoverId = this.handoverId,
            postId = this.postId,
            postName = this.postName,
            outgoingGuardId = this.outgoingGuardId,
            outgoingGuardName = this.outgoingGuardName,
            incomingGuardId = this.incomingGuardId,
            incomingGuardName = this.incomingGuardName,
            timestamp = this.timestamp,
            handyVhfStatus = this.handyVhfStatus,
            keysDelivered = this.keysDelivered,
            flashlightDelivered = this.flashlightDelivered,
            armorVestDelivered = this.armorVestDelivered,
            pendingOrders = this.pendingOrders,
            cryptoSeal = this.cryptoSeal,
            status = this.status
        )
    }

    /**
     * One-to-one copy; overallScore is read back as stored, not recomputed from the four ratings.
     */
    internal fun SupervisorInspectionEntity.toDomain(): SupervisorInspection {
        return SupervisorInspection(
            inspectionId = this.inspectionId,
            supervisorId = this.supervisorId,
            supervisorName = this.supervisorName,
            postId = this.postId,
            postName = this.postName,
            guardOnDutyId = this.guardOnDutyId,
            guardOnDutyName = this.guardOnDutyName,
            timestamp = this.timestamp,
            uniformRating = this.uniformRating,
            vigilanceRating = this.vigilanceRating,
            equipmentRating = this.equipmentRating,
            postCleanlinessRating = this.postCleanlinessRating,
            overallScore = this.overallScore,
            observations = this.observations,
            actionTaken = this.actionTaken,
            forensicHash = this.forensicHash
        )
    }

    // Reverse Mappers
    internal fun AccessRecordDetails.toEntity(): ExtendedAccessEntity {
        // categoryCode stores category.name, not the category.code that the CSV export and the QR
        // payload use.
        return ExtendedAccessEntity(
            ticketId = this.ticketId,
            categoryCode = this.category.name,
            personDni = this.personDni,
            personName = this.personName,
            targetLot = this.targetLot,
            authorizedBy = this.authorizedBy,
            company = this.company,
            vehiclePlate = this.vehiclePlate,
            vehicleType = this.vehicleType,
            hasDocRetained = this.hasDocRetained,
            toolsDeclared = this.toolsDeclared,
            entryTimestamp = this.entryTimestamp,
            exitTimestamp = this.exitTimestamp,
            status = this.status,
            guardId = this.guardId,
            gateName = this.gateName,
            qrCodePayload = this.qrCodePayload
        )
    }

    internal fun GuardShiftHandover.toEntity(): GuardHandoverEntity {
        return GuardHandoverEntity(
            handoverId = this.handoverId,
            postId = this.postId,
            postName = this.postName,
            outgoingGuardId = this.outgoingGuardId,
            outgoingGuardName = this.outgoingGuardName,
            incomingGuardId = this.incomingGuardId,
            incomingGuardName = this.incomingGuardName,
            timestamp = this.timestamp,
            handyVhfStatus = this.handyVhfStatus,
            keysDelivered = this.keysDelivered,
            flashlightDelivered = this.flashlightDelivered,
            armorVestDelivered = this.armorVestDelivered,
            pendingOrders = this.pendingOrders,
            cryptoSeal = this.cryptoSeal,
            status = this.status
        )
    }

    internal fun SupervisorInspection.toEntity(): SupervisorInspectionEntity {
        return SupervisorInspectionEntity(
            inspectionId = this.inspectionId,
            supervisorId = this.supervisorId,
            supervisorName = this.supervisorName,
            postId = this.postId,
            postName = this.postName,
            guardOnDutyId = this.guardOnDutyId,
            guardOnDutyName = this.guardOnDutyName,
            timestamp = this.timestamp,
            uniformRating = this.uniformRating,
            vigilanceRating = this.vigilanceRating,
            equipmentRating = this.equipmentRating,
            postCleanlinessRating = this.postCleanlinessRating,
            overallScore = this.overallScore,
            observations = this.observations,
            actionTaken = this.actionTaken,
            forensicHash = this.forensicHash
        )
    }
}
