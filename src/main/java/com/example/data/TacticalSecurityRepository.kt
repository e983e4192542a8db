package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.PanelTacticalSyncRepository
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
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalCommsMessage
import com.example.model.TacticalOperator
import com.example.model.UserRole
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Repositorio táctico de seguridad con soporte Offline-First.
 * Si se provee una base de datos local, observa y refleja los datos persistidos.
 * Si database es nulo, trabaja solo en memoria.
 */
class TacticalSecurityRepository(
    private val scope: CoroutineScope,
    private val database: TacticalSecurityDatabase? = null,
    private val cloudSyncRepository: TacticalCloudSyncRepository = PanelTacticalSyncRepository()
) {
    // Última posición conocida
    @Volatile
    private var ultimaLat: Double = 0.0
    @Volatile
    private var ultimaLng: Double = 0.0

    /**
     * Pinned to UTC so the literal 'Z' is accurate. Parsing expects exactly this shape, e.g.
     * "2024-01-31T14:05:09Z"; any other shape throws and falls into the fallback below.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Uses the device's default locale and time zone, so a UTC timestamp is shown in local time.
     */
    private val displayTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    // Operador
    private val _operator = MutableStateFlow(
        TacticalOperator(
            legajoId = "SIN-LEGAJO",
            nombreCompleto = "Guardia sin identificar",
            sitioAsignado = "Sin objetivo asignado",
            timestamp = dateFormat.format(Date()),
            shiftStatus = "ACTIVE",
            performanceGrade = "—",
            score = -1,
            headSpinnerActive = false
        )
    )
    val operator: StateFlow<TacticalOperator> = _operator.asStateFlow()

    fun setOperator(op: TacticalOperator) {
        // The in-memory copy gets a fresh timestamp and a reset score and grade, but the upsert
        // stores op unchanged. With a database, the operator collector then replaces this copy
        // with the stored values.
        _operator.value = op.copy(
            timestamp = dateFormat.format(Date()),
            score = -1,
            performanceGrade = "—"
        )
        // Runs on IO so the caller is not blocked. It does nothing when there is no database.
        scope.launch(Dispatchers.IO) {
            database?.operatorDao()?.upsert(op)
        }
    }

    fun toggleHeadSpinner() {
        // Only the in-memory operator changes; the flag is never written to the database.
        _operator.value = _operator.value.copy(
            headSpinnerActive = !_operator.value.headSpinnerActive,
            timestamp = dateFormat.format(Date())
        )
    }

    fun getLiveTime(): String = displayTimeFormat.format(Date())

    fun formatTimestampForDisplay(iso: String): String {
        return try {
            val date = dateFormat.parse(iso)
            displayTimeFormat.format(date!!)
        } catch (e: Exception) {
            // Returns the last 8 characters unchanged, or the whole string if it is shorter. For
            // "14:05:09Z" this gives "4:05:09Z".
            iso.takeLast(8) // fallback: "HH:mm:ss"
        }
    }

    // Buddy check-in / Hombre Muerto (Dead Man's Switch)
    private val defaultDeadManSeconds = 180 // 3 min
    /**
     * Starts at the full 180 s (3 min) window.
     */
    private val _deadManSecondsRemaining = MutableStateFlow(defaultDeadManSeconds)
    val deadManSecondsRemaining: StateFlow<Int> = _deadManSecondsRemaining.asStateFlow()

    private val _isDeadManWarning = MutableStateFlow(false)
    val isDeadManWarning: StateFlow<Boolean> = _isDeadManWarning.asStateFlow()

    // Logs de Patrullaje
    private val initialPatrolLogs = emptyList<PatrolLog>()

    private val _patrolLogs = MutableStateFlow(initialPatrolLogs)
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
    private val initialAccessLedger = emptyList<AccessTicket>()
    private val _accessLedger = MutableStateFlow(initialAccessLedger)
    val accessLedger: StateFlow<List<AccessTicket>> = _accessLedger.asStateFlow()

    // Lista negra
    private val blacklist = emptyList<BlacklistEntry>()

    // PÁNICO / EMERGENCIA SILENCIOSA
    private val initialPanicAlerts = emptyList<PanicAlert>()
    private val _panicAlerts = MutableStateFlow(initialPanicAlerts)
    val panicAlerts: StateFlow<List<PanicAlert>> = _panicAlerts.asStateFlow()

    private val _isEmergencyActive = MutableStateFlow(false)
    val isEmergencyActive: StateFlow<Boolean> = _isEmergencyActive.asStateFlow()

    private val _isFullScreenPanicActive = MutableStateFlow(false)
    val isFullScreenPanicActive: StateFlow<Boolean> = _isFullScreenPanicActive.asStateFlow()

    // EMISIÓN DE SEÑALES DE EMERGENCIA A GUARDIAS / PATRULLEROS
    private val _activeEmergencyBroadcast = MutableStateFlow<EmergencyBroadcastSignal?>(null)
    val activeEmergencyBroadcast: StateFlow<EmergencyBroadcastSignal?> = _activeEmergencyBroadcast.asStateFlow()

    // BÓVEDA DE BITÁCORA BIOMÉTRICA
    private val _isEntryLogsBiometricallyUnlocked = MutableStateFlow(false)
    val isEntryLogsBiometricallyUnlocked: StateFlow<Boolean> = _isEntryLogsBiometricallyUnlocked.asStateFlow()

    // COMMS TÁCTICOS SUPERVISOR <-> GUARDIAS
    private val _isTacticalCommsUnlocked = MutableStateFlow(false)
    val isTacticalCommsUnlocked: StateFlow<Boolean> = _isTacticalCommsUnlocked.asStateFlow()

    private val initialCommsMessages = emptyList<TacticalCommsMessage>()
    private val _tacticalCommsMessages = MutableStateFlow(initialCommsMessages)
    val tacticalCommsMessages: StateFlow<List<TacticalCommsMessage>> = _tacticalCommsMessages.asStateFlow()

    // Coacción silenciosa
    private val _isDuressSilentActive = MutableStateFlow(false)
    val isDuressSilentActive: StateFlow<Boolean> = _isDuressSilentActive.asStateFlow()

    // Transmisión encubierta
    private val _isCovertStreaming = MutableStateFlow(false)
    val isCovertStreaming: StateFlow<Boolean> = _isCovertStreaming.asStateFlow()

    // Apagón de telemetría
    private val _isStealthBlackout = MutableStateFlow(false)
    val isStealthBlackout: StateFlow<Boolean> = _isStealthBlackout.asStateFlow()

    // Telemetría del convoy
    private val _convoyTelemetry = MutableStateFlow(
        ConvoyTelemetry(
            guard1Id = "Alfa-1 (Toyota Hilux Blindada)",
            guard2Id = "Bravo-2 (RAM 2500 Interceptor)",
            distanceMeters = 22.4f,
            speedKph = 35.0f,
            routeName = "Ruta Táctica Alfa-Acceso Autopista",
            batteryWear = 2.1f,
            jammingActive = false,
            clientHealthScore = 99,
            activeHours = 14208L,
            storageUsedPercent = 58
        )
    )
    val convoyTelemetry: StateFlow<ConvoyTelemetry> = _convoyTelemetry.asStateFlow()

    // Línea de tiempo forense
    private val _forensicTimeline = MutableStateFlow(emptyList<ForensicEvent>())
    val forensicTimeline: StateFlow<List<ForensicEvent>> = _forensicTimeline.asStateFlow()

    // Reportes de incidentes
    private val _incidentReports = MutableStateFlow(emptyList<IncidentReport>())
    val incidentReports: StateFlow<List<IncidentReport>> = _incidentReports.asStateFlow()

    // Rol actual
    private val _currentRole = MutableStateFlow(UserRole.SUPERVISOR)
    val currentRole: StateFlow<UserRole> = _currentRole.asStateFlow()

    // Guardias
    private val initialGuards = emptyList<SecurityGuard>()
    private val _securityGuards = MutableStateFlow(initialGuards)
    val securityGuards: StateFlow<List<SecurityGuard>> = _securityGuards.asStateFlow()

    // Puestos
    private val initialPosts = emptyList<SecurityPost>()
    private val _securityPosts = MutableStateFlow(initialPosts)
    val securityPosts: StateFlow<List<SecurityPost>> = _securityPosts.asStateFlow()

    // Turnos
    private val initialSchedules = emptyList<ShiftSchedule>()
    private val _shiftSchedules = MutableStateFlow(initialSchedules)
    val shiftSchedules: StateFlow<List<ShiftSchedule>> = _shiftSchedules.asStateFlow()

    // Registros de acceso extendidos
    private val initialExtendedAccess = emptyList<AccessRecordDetails>()
    private val _extendedAccessRecords = MutableStateFlow(initialExtendedAccess)
    val extendedAccessRecords: StateFlow<List<AccessRecordDetails>> = _extendedAccessRecords.asStateFlow()

    // Relevos de guardia
    private val initialHandovers = emptyList<GuardShiftHandover>()
    private val _guardHandovers = MutableStateFlow(initialHandovers)
    val guardHandovers: StateFlow<List<GuardShiftHandover>> = _guardHandovers.asStateFlow()

    // Inspecciones del supervisor
    private val initialInspections = emptyList<SupervisorInspection>()
    private val _supervisorInspections = MutableStateFlow(initialInspections)
    val supervisorInspections: StateFlow<List<SupervisorInspection>> = _supervisorInspections.asStateFlow()

    private val _supervisorAlerts = MutableStateFlow(listOf("SISTEMA ACTIVO: Cobertura de puestos al 95%. Todo en orden."))
    val supervisorAlerts: StateFlow<List<String>> = _supervisorAlerts.asStateFlow()

    // Estado de sincronización con la nube
    private val _isCloudSyncOnline = MutableStateFlow(true)
    val isCloudSyncOnline: StateFlow<Boolean> = _isCloudSyncOnline.asStateFlow()

    /**
     * Starts at zero; nothing is pending at construction.
     */
    private val _pendingOfflineCount = MutableStateFlow(0)
    val pendingOfflineCount: StateFlow<Int> = _pendingOfflineCount.asStateFlow()

    /**
     * Kotlin runs initializers in textual order, so this block must stay below every property it
     * touches. Otherwise those flows would still be null when the collectors start.
     */
    init {
        if (database != null) {
            // Observar los datos persistidos
            scope.launch(Dispatchers.IO) { database.operatorDao().getOperatorFlow().collect { op -> if (op != null) _operator.value = op } }
            // The database is the source of truth for these lists. Each emission replaces the list
            // wholesale, so any in-memory edit is lost on the next emission.
            scope.launch(Dispatchers.IO) { database.accessLedgerDao().getAccessLedgerFlow().collect { tickets -> _accessLedger.value = tickets.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.panicAlertDao().getPanicAlertsFlow().collect { alerts -> _panicAlerts.value = alerts.map { it.toDomain() } } }
            // This collector replaces the whole message list. Cloud messages merged in below that
            // are not stored in the database are dropped on the next database emission.
            scope.launch(Dispatchers.IO) { database.tacticalCommsDao().getCommsMessagesFlow().collect { comms -> _tacticalCommsMessages.value = comms } }
            scope.launch(Dispatchers.IO) { database.patrolLogDao().getPatrolLogsFlow().collect { logs -> _patrolLogs.value = logs.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.incidentReportDao().getIncidentReportsFlow().collect { reports -> _incidentReports.value = reports.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.guardDao().getGuardsFlow().collect { dbGuards -> _securityGuards.value = dbGuards.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.postDao().getPostsFlow().collect { dbPosts -> _securityPosts.value = dbPosts.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.shiftScheduleDao().getSchedulesFlow().collect { dbSched -> _shiftSchedules.value = dbSched.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.extendedAccessDao().getExtendedAccessFlow().collect { dbRecs -> _extendedAccessRecords.value = dbRecs.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) { database.guardHandoverDao().getHandoversFlow().collect { dbHandovers -> _guardHandovers.value = dbHandovers.map { it.toDomain() } } }
            scope.launch(Dispatchers.IO) {
                database.supervisorInspectionDao().getSupervisorInspectionsFlow().collect { inspections ->
                    _supervisorInspections.value = inspections
                }
            }
        }

        // Señales de emergencia recibidas desde la nube
        scope.launch(Dispatchers.IO) {
            // Only the first signal of each emission is used. An empty list leaves the current
            // broadcast as it is, so this collector never resets it to null.
            cloudSyncRepository.observeCloudEmergencyBroadcasts().collect { signals: List<EmergencyBroadcastSignal> ->
                val signal = signals.firstOrNull()
                if (signal != null) {
                    _activeEmergencyBroadcast.value = signal
                }
            }
        }

        // Mensajes tácticos recibidos desde la nube, sin duplicar por id
        scope.launch(Dispatchers.IO) {
            // Only ids already in the list are skipped; a batch holding the same id twice adds
            // both copies. The descending sort compares timestamps as strings, which matches time
            // order only while every timestamp uses the fixed-width UTC format above.
            cloudSyncRepository.observeCloudTacticalComms().collect { messages: List<TacticalCommsMessage> ->
                _tacticalCommsMessages.update { current: List<TacticalCommsMessage> ->
                    val newMessages = messages.filter { msg -> current.none { m: TacticalCommsMessage -> m.id == msg.id } }
                    // Returning the same list skips the re-sort when nothing new arrived.
                    if (newMessages.isEmpty()) {
                        current
                    } else {
                        (current + newMessages).sortedByDescending<TacticalCommsMessage, String> { m: TacticalCommsMessage -> m.timestamp }
                    }
                }
            }
        }
        
        startDeadManTicker()
        startConvoyTicker()
    }

}
