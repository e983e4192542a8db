/*
 * Connects the tactical screens to one TacticalSecurityRepository and to several singleton service
 * managers (GPS, VHF radio, fleet GPS, bodycam, field control and configuration), re-exposing
 * their StateFlows and forwarding user actions to them. Only navigation, the access-control form,
 * the PIN keypad, the threat level and the contingency protocols are held as local state here.
 * Everything else is read from the repository or the managers. The latest fix in gpsLocationData
 * feeds most actions. Checkpoints and new points must pass lock, mock, freshness, accuracy and
 * distance checks, while panic, incident and field-capture actions attach whatever fix is current.
 * Many actions also raise a supervisor alert through triggerSupervisorAlert, guard identity,
 * points and PINs are read from and written to the CampoConfig instance, and the CustodyActions
 * callbacks at the end forward to the custody methods.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.NadSecurityApplication
import com.example.data.TacticalSecurityRepository
import com.example.data.local.TacticalSecurityDatabase
import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.AccessTicket
import com.example.model.BlacklistEntry
import com.example.model.BodycamEvidenceRecord
import com.example.model.ContingencyProtocol
import com.example.model.ConvoyTelemetry
import com.example.model.CustodyActions
import com.example.model.EmergencyBroadcastSignal
import com.example.model.FieldNoveltyCapture
import com.example.model.FieldQualityMode
import com.example.model.FieldRecordingDurationMode
import com.example.model.ForensicEvent
import com.example.model.GuardShiftHandover
import com.example.model.IncidentReport
import com.example.model.NetworkSignalStatus
import com.example.model.PanicAlert
import com.example.model.PatrolLog
import com.example.model.SecurityGuard
import com.example.model.SecurityMatrixRegistry
import com.example.model.SecurityPost
import com.example.model.SheetExportType
import com.example.model.SheetImportResult
import com.example.model.ShiftSchedule
import com.example.model.SupervisorInspection
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalCommsMessage
import com.example.model.TacticalOperator
import com.example.model.TacticalProcedureType
import com.example.model.ThreatLevel
import com.example.model.UserRole
import com.example.service.ConfigurationManager
import com.example.service.GpsLocationData
import com.example.service.TacticalBodycamManager
import com.example.service.TacticalFieldControlManager
import com.example.service.TacticalFleetGpsManager
import com.example.service.TacticalGpsManager
import com.example.service.TacticalVhfRadioManager
import com.example.service.VhfChannel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * SOC tactical ViewModel: bridges the repository and the service managers with the tactical UI.
 */
class TacticalSecurityViewModel(application: Application) : AndroidViewModel(application), CustodyActions {

    // Base local y repositorio
    private val db: TacticalSecurityDatabase? = (application as? NadSecurityApplication)?.database
    /**
     * Built with viewModelScope, so coroutines the repository starts in that scope are cancelled
     * when the ViewModel is cleared. db is null whenever the Application is not a
     * NadSecurityApplication, and that null is passed through unchanged.
     */
    internal val repository = TacticalSecurityRepository(viewModelScope, db)
    /**
     * Per-application instance that holds guard identity, the point list and both PINs. The init
     * block below and every guard-data method here read and write it directly.
     */
    private val campo = com.example.data.CampoConfig.getInstance(application)

    /**
     * Runs only after repository and campo exist, because Kotlin runs initialisers and init blocks
     * in textual order. When both name and legajo are blank, the repository keeps whatever
     * operator it starts with. Otherwise a blank legajo or objetivo is replaced by the same
     * fallbacks that guardarIdentidad uses.
     */
    init {
        // Si el guardia ya cargó sus datos, se usan como identidad real
        if (campo.nombreGuardia.isNotBlank() || campo.legajo.isNotBlank()) {
            repository.setOperatorIdentity(
                fullName = campo.responsable,
                userId = campo.legajo.ifBlank { "SIN-LEGAJO" },
                perimeter = campo.objetivo.ifBlank { "Sin objetivo asignado" }
            )
        }
    }

    // Estado de Navegación Táctica (Tabs del SOC)
    private val _currentModule = MutableStateFlow(TacticalModule.SUPERVISION)
    /**
     * Only selectModule writes this, and every new ViewModel starts on SUPERVISION.
     */
    val currentModule: StateFlow<TacticalModule> = _currentModule.asStateFlow()

    fun selectModule(module: TacticalModule) {
        _currentModule.value = module
    }

    // --- Estado expuesto directamente por el repositorio ---
    val operator: StateFlow<TacticalOperator> = repository.operator
    fun setUserRole(role: UserRole) {
        repository.setUserRole(role)
    }
    /**
     * The countdown is owned by the repository and only mirrored here.
     * generateCertifiedAuditReport prints its current value.
     */
    val deadManSecondsRemaining: StateFlow<Int> = repository.deadManSecondsRemaining
    val isDeadManWarning: StateFlow<Boolean> = repository.isDeadManWarning

    /**
     * Forwards the guard's check-in unchanged. Any reset of the countdown or of the warning flag
     * is left to the repository.
     */
    fun confirmDeadManHeartbeat() {
        repository.confirmDeadManHeartbeat()
    }

    /** Muestra un aviso al guardia (Toast largo). */
    private fun aviso(texto: String) {
        // Uses the application context, so no Activity is held. Toast needs a Looper thread, so
        // callers must be on the main thread, as the UI action methods here are.
        android.widget.Toast.makeText(getApplication(), texto, android.widget.Toast.LENGTH_LONG).show()
    }

    val patrolLogs: StateFlow<List<PatrolLog>> = repository.patrolLogs

    // Registrar ronda preventiva con verificación obligatoria de posición (anti-falsificación).
    // Devuelve true si la ronda quedó registrada; false si no hubo GPS válido o el guardia
    // está muy lejos del punto. Un GPS simulado dispara además una alerta a supervisión.
    fun registerCheckpoint(checkpoint: TacticalCheckpoint, method: String = "GPS"): Boolean {
        // Takes one snapshot of the latest fix and checks it in a fixed order: lock, mock, age,
        // accuracy, then distance. It returns false at the first failure, so the guard sees only
        // one message.
        val gps = gpsLocationData.value

        // A position of exactly 0.0, 0.0 is rejected the same way as an unlocked fix, even if
        // isGpsLocked is true.
        if (!gps.isGpsLocked || (gps.latitude == 0.0 && gps.longitude == 0.0)) {
            aviso("Sin señal de GPS todavía. Salí a cielo abierto y esperá unos segundos.")
            return false
        }
        // Only this path reports a mock fix to supervision. agregarPuntoAqui rejects a mock fix
        // without raising an alert.
        if (gps.isMock) {
            aviso("Se detectó una app de GPS falso. No se puede registrar la ronda.")
            repository.triggerSupervisorAlert(
                "GPS falso detectado",
                "${campo.responsable} intentó marcar ${checkpoint.name} con ubicación simulada.",
                "ALTA"
            )
            return false
        }
        // Frescura: el fix no puede tener más de 60 s (evita usar una ubicación vieja "congelada")
        val antiguedadMs = System.currentTimeMillis() - gps.fixTimeMs
        // The test is strictly greater than, so a fix exactly 60 000 ms old still passes and one
        // 60 001 ms old is refused.
        if (antiguedadMs > 60_000L) {
            aviso("La ubicación está desactualizada. Esperá unos segundos a que el GPS se actualice.")
            return false
        }
        // Anything above 35 m stops here, so by the distance step accuracy is at most 35 m and the
        // tolerance at most 75 m.
        if (gps.accuracyMeters > 35f) {
            aviso("GPS impreciso (${gps.accuracyMeters.toInt()} m). Esperá a que mejore la señal.")
            return false
        }

        // Verificación de proximidad: tiene que estar cerca del punto asignado
        val distanciaM = com.example.data.CampoConfig.distanciaMetros(
            gps.latitude, gps.longitude, checkpoint.lat, checkpoint.lng
        )
        // Tolerancia = 40 m fijos + la precisión del propio GPS
        val tolerancia = gps.accuracyMeters + 40f
        // Example: an accuracy of 20 m gives a tolerance of 60 m. A distance of 55 m is accepted,
        // and a distance of 70.9 m is refused with the message "estás a 70 m", because toInt
        // truncates.
        if (distanciaM > tolerancia) {
            aviso(
                "No estás en ${checkpoint.name}: estás a ${distanciaM.toInt()} m. " +
                    "Acercate al punto para marcarlo."
            )
            return false
        }

        // The recorded method gets the truncated distance appended, for example "GPS verificado (a
        // 12 m)". The device coordinates are passed alongside the checkpoint itself.
        repository.registerCheckpoint(
            checkpoint,
            method = "$method verificado (a ${distanciaM.toInt()} m)",
            deviceLat = gps.latitude,
            deviceLng = gps.longitude
        )
        aviso("Punto ${checkpoint.name} registrado.")
        return true
    }

    // Puntos cargados en el equipo (CampoConfig)
    val availableCheckpoints: StateFlow<List<TacticalCheckpoint>> = campo.puntos

    /** Agrega un punto nuevo usando la ubicación real actual (carga libre del guardia). */
    fun agregarPuntoAqui(nombre: String, sector: String): Boolean {
        // Uses the same GPS gate as registerCheckpoint without the distance step. The name is
        // checked first, so a blank name is reported even when GPS is also missing.
        val gps = gpsLocationData.value
        if (nombre.isBlank()) {
            aviso("Poné un nombre para el punto.")
            return false
        }
        if (!gps.isGpsLocked || (gps.latitude == 0.0 && gps.longitude == 0.0)) {
            aviso("Sin señal de GPS: no se puede guardar el punto todavía.")
            return false
        }
        if (gps.isMock) {
            aviso("Se detectó una app de GPS falso: no se puede guardar el punto.")
            return false
        }
        // Frescura: el fix no puede tener más de 60 s
        if (System.currentTimeMillis() - gps.fixTimeMs > 60_000L) {
            aviso("Ubicación desactualizada: esperá unos segundos.")
            return false
        }
        // El punto se clava con precisión de metros: exige buen fix para guardarlo.
        if (gps.accuracyMeters > 35f) {
            aviso("GPS impreciso (${gps.accuracyMeters.toInt()} m). Esperá a que mejore para guardar el punto.")
            return false
        }
        // The point is stored at the device's current coordinates. The confirmation shows the name
        // of the object CampoConfig returns, not the raw input.
        val creado = campo.agregarPunto(nombre, sector, gps.latitude, gps.longitude)
        aviso("Punto \"${creado.name}\" guardado (precisión ${gps.accuracyMeters.toInt()} m).")
        return true
    }

    /**
     * Points are removed by code, the same key that registerCheckpointByCode uses to find them.
     */
    fun eliminarPunto(codigo: String) {
        campo.eliminarPunto(codigo)
    }

    // Datos del guardia en turno
    val nombreGuardia: String get() = campo.nombreGuardia
    /**
     * These getters read CampoConfig on every access instead of caching, so they reflect
     * guardarIdentidad at once.
     */
    val legajoGuardia: String get() = campo.legajo
    val objetivoGuardia: String get() = campo.objetivo

    // PINs configurados por el guardia (no vienen de fábrica)
    val pinesConfigurados: Boolean get() = campo.pinesConfigurados

    /**
     * Guarda los PIN de desarme y de coacción. Los dos son obligatorios y deben ser distintos.
     * Devuelve null si se guardó, o un mensaje de error para mostrarle al guardia.
     */
    fun guardarPines(desarme: String, coaccion: String): String? {
        // Two blank PINs return null, the same value as a successful save, but nothing is written.
        // If only one PIN is blank, it fails the length check below.
        if (desarme.isBlank() && coaccion.isBlank()) return null // nada para guardar
        // Each PIN needs at least 4 characters, all of them digits. Example: "1234" and "98765"
        // pass, while "12a4" or "123" return this message.
        if (desarme.length < 4 || coaccion.length < 4 ||
            !desarme.all { it.isDigit() } || !coaccion.all { it.isDigit() }
        ) return "Los PIN deben tener al menos 4 números."
        // Checked after the format test, so the pair "1234"/"1234" gets this message rather than
        // the length one.
        if (desarme == coaccion) return "El PIN de coacción tiene que ser distinto al de desarme."
        // Both PINs are written only after every check passes, so a rejected pair leaves the
        // previous PINs in place.
        campo.pinDesarme = desarme
        campo.pinCoaccion = coaccion
        return null
    }

    // Actualiza la identidad del guardia (nombre, legajo y objetivo)
    fun guardarIdentidad(nombre: String, legajo: String, objetivo: String) {
        // The three fields are written before campo.responsable is read below, so if responsable
        // is built from them, the repository gets the new value.
        campo.nombreGuardia = nombre
        campo.legajo = legajo
        campo.objetivo = objetivo
        // Unlike the init block, this always updates the repository, even when every value is
        // blank, using the "SIN-LEGAJO" and "Sin objetivo asignado" fallbacks.
        repository.setOperatorIdentity(
            fullName = campo.responsable,
            userId = legajo.ifBlank { "SIN-LEGAJO" },
            perimeter = objetivo.ifBlank { "Sin objetivo asignado" }
        )
        aviso("Datos del guardia guardados.")
    }

    /**
     * Marca un punto por su código: la verificación de
     * proximidad se hace contra el punto real guardado en CampoConfig.
     */
    fun registerCheckpointByCode(code: String, name: String = "Lote Country", method: String = "MOTO-PATROL-GPS") {
        // Searches the current snapshot of points by exact code. If several points share a code,
        // the first one in list order is used.
        val checkpoint = availableCheckpoints.value.firstOrNull { it.code == code }
        if (checkpoint == null) {
            aviso("El punto $code no está cargado en este equipo.")
            return
        }
        // Delegates to registerCheckpoint, so every GPS and distance check still applies. Its
        // Boolean result is discarded here.
        registerCheckpoint(checkpoint, method)
    }

    // Entrada de Control de Acceso
    private val _dniInput = MutableStateFlow("")
    val dniInput: StateFlow<String> = _dniInput.asStateFlow()

    private val _nameInput = MutableStateFlow("")
    val nameInput: StateFlow<String> = _nameInput.asStateFlow()

    private val _lotInput = MutableStateFlow("")
    val lotInput: StateFlow<String> = _lotInput.asStateFlow()

    private val _plateInput = MutableStateFlow("")
    val plateInput: StateFlow<String> = _plateInput.asStateFlow()

    /**
     * Holds the blacklist match for the DNI currently typed, or null. It is set on each DNI change
     * and cleared after a successful authorization.
     */
    private val _blacklistWarning = MutableStateFlow<BlacklistEntry?>(null)
    val blacklistWarning: StateFlow<BlacklistEntry?> = _blacklistWarning.asStateFlow()

    /**
     * Keeps the ticket from the last successful authorization. Editing the inputs does not clear
     * it.
     */
    private val _lastAuthorizedTicket = MutableStateFlow<AccessTicket?>(null)
    val lastAuthorizedTicket: StateFlow<AccessTicket?> = _lastAuthorizedTicket.asStateFlow()

    // Cada cambio de DNI se contrasta contra la lista negra
    fun onDniChanged(newDni: String) {
        _dniInput.value = newDni
        // Re-checked on every change, so a partial DNI that checkBlacklist does not match replaces
        // an earlier warning with null.
        _blacklistWarning.value = repository.checkBlacklist(newDni)
    }

    fun onNameChanged(newName: String) {
        _nameInput.value = newName
    }

    fun onLotChanged(newLot: String) {
        _lotInput.value = newLot
    }

    fun onPlateChanged(newPlate: String) {
        _plateInput.value = newPlate
    }

    /**
     * Sets all four inputs without going through the on*Changed setters, so the blacklist check is
     * repeated here explicitly.
     */
    fun populateOcrSample(dni: String, name: String, lot: String, plate: String) {
        _dniInput.value = dni
        _nameInput.value = name
        _lotInput.value = lot
        _plateInput.value = plate
        _blacklistWarning.value = repository.checkBlacklist(dni)
    }

    // Autoriza al visitante cargado; sin DNI no se emite ticket
    fun authorizeCurrentVisitor(): AccessTicket? {
        // The name and lot defaults are worked out before the DNI check. With a blank DNI, null is
        // returned and the form keeps its contents.
        val dni = _dniInput.value.trim()
        val name = if (_nameInput.value.isBlank()) "Visitante Verificado" else _nameInput.value.trim()
        val lot = if (_lotInput.value.isBlank()) "Lote Central 100" else _lotInput.value.trim()
        // A blank plate becomes null, which generateWhatsAppGatePassText prints as "Peatonal".
        val plate = _plateInput.value.trim().ifBlank { null }
        if (dni.isBlank()) return null

        // This method does not consult blacklistWarning. The ticket is whatever the repository
        // returns for these values, and the authorizer label embeds the operator's userId.
        val ticket = repository.authorizeAccess(dni, name, lot, "Operador Táctico ${operator.value.userId}", plate)
        _lastAuthorizedTicket.value = ticket
        // Inputs and the warning are cleared only after a ticket has been obtained, leaving the
        // form empty for the next visitor.
        _dniInput.value = ""
        _nameInput.value = ""
        _lotInput.value = ""
        _plateInput.value = ""
        _blacklistWarning.value = null
        return ticket
    }

    val accessLedger: StateFlow<List<AccessTicket>> = repository.accessLedger
    /**
     * Unlike the other repository values, this is a plain List captured at construction, not a
     * StateFlow, so the UI gets no change notifications through it.
     */
    val blacklist: List<BlacklistEntry> = repository.blacklist

    // Alertas de Pánico y Log Forense Avanzado
    val panicAlerts: StateFlow<List<PanicAlert>> = repository.panicAlerts

    // Estado de emergencia, coacción y streaming encubierto
    val isEmergencyActive: StateFlow<Boolean> = repository.isEmergencyActive
    val isDuressSilentActive: StateFlow<Boolean> = repository.isDuressSilentActive
    val isCovertStreaming: StateFlow<Boolean> = repository.isCovertStreaming

    // --- Modo silencioso, convoy, sincronización e incidentes ---
    val isStealthBlackout: StateFlow<Boolean> = repository.isStealthBlackout
    /**
     * Exposes the same flow as isStealthBlackout under a second name. Both toggle methods below
     * flip it.
     */
    val isStealthMode: StateFlow<Boolean> = repository.isStealthBlackout
    val convoyTelemetry: StateFlow<ConvoyTelemetry> = repository.convoyTelemetry
    val forensicTimeline: StateFlow<List<ForensicEvent>> = repository.forensicTimeline
    val isCloudSyncOnline: StateFlow<Boolean> = repository.isCloudSyncOnline
    val pendingOfflineCount: StateFlow<Int> = repository.pendingOfflineCount
    val incidentReports: StateFlow<List<IncidentReport>> = repository.incidentReports

    // --- Rol, guardias, puestos, turnos e inspecciones ---
    val currentRole: StateFlow<UserRole> = repository.currentRole
    val securityGuards: StateFlow<List<SecurityGuard>> = repository.securityGuards
    val securityPosts: StateFlow<List<SecurityPost>> = repository.securityPosts
    val shiftSchedules: StateFlow<List<ShiftSchedule>> = repository.shiftSchedules
    val guardHandovers: StateFlow<List<GuardShiftHandover>> = repository.guardHandovers
    val supervisorInspections: StateFlow<List<SupervisorInspection>> = repository.supervisorInspections
    val supervisorAlerts: StateFlow<List<String>> = repository.supervisorAlerts
    val extendedAccessRecords: StateFlow<List<AccessRecordDetails>> = repository.extendedAccessRecords

    // --- GPS y pánico ---
    private val gpsManager = TacticalGpsManager.getInstance(application)
    /**
     * Flow of the singleton GPS manager. Every action here reads .value from it at call time
     * instead of keeping its own copy.
     */
    val gpsLocationData: StateFlow<GpsLocationData> = gpsManager.currentLocation

    // Vigila la ubicación mientras viva el ViewModel
    init {
        // Cada fix válido queda como última posición del repositorio (hombre muerto y pánico manual).
        viewModelScope.launch { gpsLocationData.collect(LocationCollector(this@TacticalSecurityViewModel)) }
        // This init block stays below gpsLocationData because initialisers run in textual order,
        // and above that declaration the flow would still be null. Both collectors run until
        // viewModelScope is cancelled, since collecting a StateFlow never completes.
        viewModelScope.launch {
            gpsLocationData.collect { latestLoc ->
                // Si el GPS es falso o se detecta mock, el operador pierde acceso táctico a las Bitácoras de Acceso
                if (latestLoc.isMock && repository.isEntryLogsBiometricallyUnlocked.value) {
                    repository.logForensicEvent(
                        "SECURITY SHIELD",
                        "Downgrade de Acceso: Detección de Mock-GPS expulsó al operador de la vista Accesos",
                        "El sistema ha detectado ubicación postiza. Se revocó el acceso biométrico a la bitácora de accesos.",
                        true
                    )
                    repository.setEntryLogsBiometricallyUnlocked(false)
                }
            }
        }
    }
    val isFullScreenPanicActive: StateFlow<Boolean> = repository.isFullScreenPanicActive
    /**
     * Exposes the same flow as isFullScreenPanicActive, so the visible and active states always
     * read the same.
     */
    val isFullScreenPanicVisible: StateFlow<Boolean> = repository.isFullScreenPanicActive
    val activeEmergencyBroadcast: StateFlow<EmergencyBroadcastSignal?> = repository.activeEmergencyBroadcast
    val isEntryLogsBiometricallyUnlocked: StateFlow<Boolean> = repository.isEntryLogsBiometricallyUnlocked
    val isTacticalCommsUnlocked: StateFlow<Boolean> = repository.isTacticalCommsUnlocked
    val tacticalCommsMessages: StateFlow<List<TacticalCommsMessage>> = repository.tacticalCommsMessages

    // Con la emergencia activa la desactiva; si no, dispara el pánico
    fun toggleEmergency() {
        // Dismissing from here passes byBiometric = false, the same as the default of
        // dismissHighPriorityPanic.
        if (isEmergencyActive.value) {
            repository.dismissHighPriorityPanic(false)
        } else {
            triggerHighPriorityPanic()
        }
    }

    // Disparo manual del pánico con la nota por defecto.
    fun triggerManualPanic() {
        triggerHighPriorityPanic()
    }

    /**
     * Sends the current fix as it is. No lock, mock or age check is made before the panic goes to
     * the repository.
     */
    fun triggerHighPriorityPanic(notes: String = "🚨 SEÑAL DE PÁNICO DE ALTA PRIORIDAD - DIFUSIÓN DE EMERGENCIA EN VIVO A SOC") {
        val loc = gpsLocationData.value
        repository.triggerHighPriorityPanic(
            lat = loc.latitude,
            lng = loc.longitude,
            alt = loc.altitudeMeters,
            accuracy = loc.accuracyMeters,
            notes = notes
        )
    }

    fun dismissHighPriorityPanic(byBiometric: Boolean = false) {
        repository.dismissHighPriorityPanic(byBiometric)
    }

    fun setFullScreenPanicVisible(visible: Boolean) {
        repository.setFullScreenPanicVisible(visible)
    }

    fun acknowledgeBroadcastBySoc(broadcastId: String) {
        repository.acknowledgeBroadcastBySoc(broadcastId)
    }

    fun dispatchQrfReinforcement(broadcastId: String) {
        repository.dispatchQrfReinforcement(broadcastId)
    }

    fun setEntryLogsBiometricallyUnlocked(unlocked: Boolean) {
        repository.setEntryLogsBiometricallyUnlocked(unlocked)
    }

    fun setTacticalCommsUnlocked(unlocked: Boolean) {
        repository.setTacticalCommsUnlocked(unlocked)
    }

    /**
     * The default channel label is only text passed to the repository. It does not select a
     * channel on vhfRadioManager.
     */
    fun sendTacticalCommsMessage(text: String, channel: String = "VHF-TAC-04 (156.800 MHz)") {
        repository.sendTacticalCommsMessage(text, channel)
    }

    // --- PIN DE 4 A 8 DÍGITOS Y LÓGICA DE COACCIÓN (DURESS "BOTÓN DEL PÁNICO" SILENCIOSO) ---
    private val _pinInput = MutableStateFlow("")
    val pinInput: StateFlow<String> = _pinInput.asStateFlow()

    private val _pinStatusMessage = MutableStateFlow<String?>(null)
    val pinStatusMessage: StateFlow<String?> = _pinStatusMessage.asStateFlow()

    fun onPinDigit(digit: String) {
        // Input is capped at eight characters, the longest PIN the guard can set; further digits are
        // ignored until backspace or clear.
        if (_pinInput.value.length < 8) {
            _pinInput.value += digit
        }
    }

    /**
     * Backspace on an empty input does nothing.
     */
    fun onPinBackspace() {
        if (_pinInput.value.isNotEmpty()) {
            _pinInput.value = _pinInput.value.dropLast(1)
        }
    }

    /**
     * Also clears the status message. A submit, by contrast, leaves its message on screen.
     */
    fun onPinClear() {
        _pinInput.value = ""
        _pinStatusMessage.value = null
    }

    fun submitPin(): com.example.data.PinVerificationResult {
        // Sin PINs cargados por el guardia no se puede desarmar
        if (!campo.pinesConfigurados) {
            // The input is wiped and INVALID_PIN is returned without calling the repository, so no
            // attempt reaches it while the PINs are unset.
            _pinStatusMessage.value = "PIN SIN CONFIGURAR: cargalos en Datos del guardia (Rondas)"
            _pinInput.value = ""
            return com.example.data.PinVerificationResult.INVALID_PIN
        }
        val loc = gpsLocationData.value
        // The repository gets the typed PIN, both stored PINs and the current latitude and
        // longitude, and decides which of the three results applies.
        val result = repository.submitPin(
            pin = _pinInput.value,
            pinDesarme = campo.pinDesarme,
            pinCoaccion = campo.pinCoaccion,
            lat = loc.latitude,
            lng = loc.longitude
        )
        when (result) {
            com.example.data.PinVerificationResult.DISARMED_NORMAL -> {
                _pinStatusMessage.value = "SISTEMA DESARMADO - CÓDIGO CORRECTO"
                _pinInput.value = ""
            }
            // The on-screen text matches a normal disarm, but callers can still tell duress apart
            // through the returned result.
            com.example.data.PinVerificationResult.DURESS_COVERT_TRIGGERED -> {
                // Coacción: la UI muestra el mismo mensaje que en un desarmado normal.
                _pinStatusMessage.value = "SISTEMA DESARMADO - CÓDIGO CORRECTO"
                _pinInput.value = ""
            }
            com.example.data.PinVerificationResult.INVALID_PIN -> {
                _pinStatusMessage.value = "CÓDIGO INCORRECTO"
                _pinInput.value = "" // Limpiar el ingreso incorrecto de la interfaz
            }
        }
        return result
    }

    // --- Modo silencioso, convoy y sincronización ---
    fun toggleStealthBlackout() {
        repository.toggleStealthBlackout()
    }

    // Alias de nombre para el modo silencioso táctico.
    fun toggleStealthMode() {
        // Makes the same repository call as toggleStealthBlackout.
        repository.toggleStealthBlackout()
    }

    fun simulateTetherBreach() {
        repository.simulateTetherBreach()
    }

    fun resetConvoyTelemetry() {
        repository.resetConvoyTelemetry()
    }

    fun toggleCloudSync() {
        repository.toggleCloudSync()
    }

    // --- Telemetría de batería y geocerca ---
    val telemetryBatteryLevel: StateFlow<Int> = com.example.service.TacticalTelemetryService.currentBatteryLevel
    /**
     * These are read straight from TacticalTelemetryService, not from the repository.
     */
    val isCriticalBatteryState: StateFlow<Boolean> = com.example.service.TacticalTelemetryService.isCriticalBatteryState
    val isGeofenceBreachedService: StateFlow<Boolean> = com.example.service.TacticalTelemetryService.isGeofenceBreachedState

    // --- Simuladores para demostraciones ---
    fun simulateBatteryDrop(pct: Int) {
        com.example.service.TacticalTelemetryService.triggerSimulatedBatteryDrop(getApplication(), pct)
    }

    fun simulateGeofenceDrift(isDrifting: Boolean, distanceMeters: Float = 320f) {
        // Updates both the repository flag and the telemetry service. distanceMeters reaches only
        // the service and defaults to 320 m.
        repository.simulateGeofenceDrift(isDrifting)
        com.example.service.TacticalTelemetryService.triggerGeofenceAlert(getApplication(), isDrifting, distanceMeters)
    }

    // --- WhatsApp, reportes SHA-256 e incidentes ---

    // Texto del pase de acceso para compartir por WhatsApp
    fun generateWhatsAppGatePassText(ticket: AccessTicket): String {
        // trimIndent strips the shared indentation of the template lines. The 15-minute validity
        // is fixed text and is not read from the ticket.
        return """
            🛡️ *R.V.T. INTELLIGENT SECURITY CONTROL*
            *PASE DE ACCESO TÁCTICO AUTORIZADO*
            -------------------------------------
            🔖 *Ticket ID:* ${ticket.ticketId}
            👤 *Visitante:* ${ticket.visitorName} (DNI ${ticket.visitorDni})
            🏡 *Destino:* ${ticket.targetLot}
            🚗 *Vehículo:* ${ticket.vehiclePlate ?: "Peatonal"}
            🔑 *Token QR:* ${ticket.qrCodePayload}
            ⏱️ *Válido:* 15 minutos desde el ingreso
            -------------------------------------
            Presentar este código en Garita Principal.
        """.trimIndent()
    }

    // Reporte de auditoría del estado actual, con huella SHA-256
    fun generateCertifiedAuditReport(): String {
        // The timestamp uses the phone clock and the default locale. The same string goes into the
        // hash input and into the report header.
        val time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
        // The hashed input is built only from the timestamp and the operator userId, in the form
        // CERT_AUDIT_<time>_<userId>.
        val hash = repository.computeSha256("CERT_AUDIT_${time}_${operator.value.userId}")

        // Every figure is a snapshot of a StateFlow value at call time. "Último Checkpoint" takes
        // the first entry of patrolLogs, so it is the latest only if that list is newest-first.
        // Ledger entries with a status other than APPROVED or DENIED count only toward the total.
        return """
            =======================================================
            R.V.T. INTELLIGENT SECURITY CONTROL - SOC AUDIT REPORT
            CERTIFIED FORENSIC RECORD
            =======================================================
            SISTEMA: R.V.T. INTELLIGENT SECURITY CONTROL
            FECHA DE AUDITORÍA: $time (hora del teléfono)
            OPERADOR A CARGO: ${operator.value.fullName} (${operator.value.userId})
            PERÍMETRO ASIGNADO: ${operator.value.assignedPerimeter}
            CANAL RADIO TÁCTICO: ${operator.value.radioChannel}
            ESTADO DE RED SOC: ${if (isCloudSyncOnline.value) "ENVÍO AL PANEL R.V.T. ACTIVO" else "SIN ENVÍO (GUARDADO EN EL TELÉFONO)"}

            1. RESUMEN DE PATRULLAJE Y PUNTOS DE CONTROL:
            - Checkpoints Verificados: ${patrolLogs.value.size}
            - Último Checkpoint: ${patrolLogs.value.firstOrNull()?.checkpointName ?: "N/A"}
            - Hombre muerto: ${deadManSecondsRemaining.value} s para el próximo control

            2. RESUMEN DE CONTROL DE ACCESOS:
            - Registros Procesados: ${accessLedger.value.size}
            - Accesos Autorizados: ${accessLedger.value.count { it.status == "APPROVED" }}
            - Accesos Denegados (Blacklist): ${accessLedger.value.count { it.status == "DENIED" }}

            3. ALERTAS DE COACCIÓN Y PÁNICO VIP:
            - Incidentes Registrados: ${panicAlerts.value.size}
            - Estado de Emergencia Actual: ${if (isEmergencyActive.value) "CRÍTICO SOS" else "NORMAL"}
            - Coacción Silenciosa: ${if (isDuressSilentActive.value) "ACTIVADA (aviso silencioso enviado)" else "INACTIVA"}

            4. HUELLA DEL REPORTE:
            SHA-256: $hash
            (sirve para comprobar que el texto de este reporte no se modificó después)
            =======================================================
        """.trimIndent()
    }

    // Registra una novedad con foto y su SHA-256; el sector queda atado al GPS si hay un fix válido.
    fun submitIncidentReportWithPhoto(
        title: String,
        description: String,
        photoUri: String,
        severity: String = "CRITICAL",
        category: String = "SEGURIDAD_PERIMETRAL",
        sectorLot: String = "",
        photoSha256: String = ""
    ): IncidentReport {
        // Capturar las coordenadas GPS reales al momento de levantar la novedad (el sector queda atado a ese punto)
        val loc = gpsLocationData.value
        // A fix is used only when GPS tracking is enabled by feature flag, the fix is locked and
        // it is not mock. Unlike registerCheckpoint, no age or accuracy limit applies here.
        val conUbicacion = featureFlags.value.isGpsTrackingEnabled && loc.isGpsLocked && !loc.isMock
        val lat = if (conUbicacion) loc.latitude else 0.0
        val lng = if (conUbicacion) loc.longitude else 0.0
        // A blank sectorLot falls back to the guard's objetivo.
        val sectorBase = sectorLot.ifBlank { campo.objetivo }
        // Example: sector "Lote 12" at -34.6, -58.4 gives "Lote 12 (GPS: -34.60000, -58.40000)".
        // String.format uses the default locale, so the decimal separator may be a comma. Without
        // a usable fix, the coordinates sent are 0.0.
        val sectorConGps = if (conUbicacion) {
            "%s (GPS: %.5f, %.5f)".format(sectorBase, lat, lng)
        } else {
            "$sectorBase (sin GPS)"
        }

        // trim() matters when both sectorLot and objetivo are blank, turning " (sin GPS)" into
        // "(sin GPS)".
        return repository.createIncidentReport(
            title = title,
            description = description,
            photoUri = photoUri,
            severity = severity,
            category = category,
            sectorLot = sectorConGps.trim(),
            gpsLat = lat,
            gpsLng = lng,
            photoSha256 = photoSha256
        )
    }

    // --- Operaciones diarias del guardia (puestos, turnos, accesos y relevos) ---

    fun exportForensicTimelineJson(): String {
        return repository.exportForensicTimelineJson()
    }

    fun assignGuardToPost(guardId: String, postId: String) {
        repository.assignGuardToPost(guardId, postId)
    }

    fun assignGuardFranco(guardId: String) {
        repository.assignGuardFranco(guardId)
    }

    fun updateGuardShift(guardId: String, shift: String, status: String) {
        repository.updateGuardShift(guardId, shift, status)
    }

    /**
     * The repository's Result is handed back unchanged, so the caller decides how to handle a
     * failure.
     */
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
        return repository.registerExtendedAccess(
            category, personDni, personName, targetLot, authorizedBy,
            company, vehiclePlate, vehicleType, hasDocRetained, toolsDeclared, gateName
        )
    }

    fun registerExitAccess(ticketId: String) {
        repository.registerExitAccess(ticketId)
    }

    fun registerGuardHandover(
        postId: String, postName: String,
        outgoingGuardId: String, outgoingGuardName: String,
        incomingGuardId: String, incomingGuardName: String,
        handyStatus: String, keysDelivered: Boolean, flashlightDelivered: Boolean,
        armorVestDelivered: Boolean, pendingOrders: String
    ): GuardShiftHandover {
        return repository.registerGuardHandover(
            postId, postName, outgoingGuardId, outgoingGuardName,
            incomingGuardId, incomingGuardName, handyStatus,
            keysDelivered, flashlightDelivered, armorVestDelivered, pendingOrders
        )
    }

    /**
     * The four ratings are passed through with no range check in this method.
     */
    fun submitSupervisorInspection(
        postId: String, postName: String, guardId: String, guardName: String,
        uniformRating: Int, vigilanceRating: Int, equipmentRating: Int,
        postCleanlinessRating: Int, observations: String, actionTaken: String
    ): SupervisorInspection {
        return repository.submitSupervisorInspection(
            postId, postName, guardId, guardName, uniformRating, vigilanceRating,
            equipmentRating, postCleanlinessRating, observations, actionTaken
        )
    }

    // --- Exportación e importación CSV (Google Sheets) ---

    fun exportToGoogleSheetsCsv(type: SheetExportType): String {
        return repository.exportToGoogleSheetsCsv(type)
    }

    /**
     * Parsing and the decision about each row happen in the repository. The SheetImportResult is
     * returned as it comes.
     */
    fun importFromGoogleSheetsCsv(type: SheetExportType, csvText: String): SheetImportResult {
        return repository.importFromGoogleSheetsCsv(type, csvText)
    }

    /**
     * Shared alert entry point. Many actions further down call it so that supervision sees them.
     */
    fun triggerSupervisorAlert(title: String, details: String, priority: String) {
        repository.triggerSupervisorAlert(title, details, priority)
    }

    // --- Radio VHF: canales, PTT y silencio de radio ---

    private val vhfRadioManager = TacticalVhfRadioManager.getInstance(application)

    /**
     * The radio manager's values are re-exposed unchanged. tuneToPriorityCustodyRadio iterates
     * vhfAvailableChannels directly.
     */
    val vhfAvailableChannels = vhfRadioManager.availableChannels
    val vhfCurrentChannel = vhfRadioManager.currentChannel
    val vhfIsTransmitting = vhfRadioManager.isTransmitting
    val vhfIsReceiving = vhfRadioManager.isReceiving
    val vhfVuMeterLevel = vhfRadioManager.vuMeterLevel
    val vhfIsChannelMuted = vhfRadioManager.isChannelMuted
    val vhfIsGlobalRadioSilence = vhfRadioManager.isGlobalRadioSilence
    val vhfMutedChannelIds = vhfRadioManager.mutedChannelIds
    val vhfTransmissionHistory = vhfRadioManager.transmissionHistory

    fun selectVhfChannel(channel: VhfChannel) {
        vhfRadioManager.selectChannel(channel)
    }

    fun selectVhfChannelById(channelId: String) {
        vhfRadioManager.selectChannelById(channelId)
    }

    /**
     * The default sender values are read from operator when the method is called, not when the
     * ViewModel is built.
     */
    fun startPttTransmission(
        senderName: String = operator.value.fullName,
        senderId: String = operator.value.userId
    ) {
        vhfRadioManager.startPttTransmission(senderName, senderId)
    }

    fun stopPttTransmission(
        senderName: String = operator.value.fullName,
        senderId: String = operator.value.userId,
        senderRole: String = currentRole.value.title,
        customTranscript: String? = null
    ) {
        vhfRadioManager.stopPttTransmission(senderName, senderId, senderRole, customTranscript)
    }

    fun toggleMuteChannel(channelId: String) {
        vhfRadioManager.toggleMuteChannel(channelId)
    }

    fun setGlobalRadioSilence(enable: Boolean) {
        vhfRadioManager.setGlobalRadioSilence(enable)
    }

    /**
     * Each voice broadcast also raises a CRITICAL supervisor alert with the same text.
     * setThreatLevel and dispatchMotorcycleToSector therefore add this alert on top of their own
     * effects.
     */
    fun broadcastGlobalAlertVoice(alertMessage: String, authorName: String = "Central SOC Monitoreo") {
        vhfRadioManager.broadcastGlobalAlertVoice(alertMessage, authorName)
        triggerSupervisorAlert("DIFUSIÓN GLOBAL VHF", alertMessage, "CRITICAL")
    }

    /**
     * The default channel is whichever channel is selected at call time.
     */
    fun simulateInboundRadioTraffic(
        senderName: String,
        senderRole: String,
        senderId: String,
        transcript: String,
        channelId: String = vhfCurrentChannel.value.id
    ) {
        vhfRadioManager.simulateInboundTransmission(senderName, senderRole, senderId, transcript, channelId)
    }

    // --- Flota motorizada ---
    private val fleetGpsManager = TacticalFleetGpsManager.getInstance(application)
    val trackedFleetUnits = fleetGpsManager.trackedUnits
    val selectedTrackedUnit = fleetGpsManager.selectedUnitForTracking

    fun selectTrackedFleetUnit(unit: com.example.service.TrackedUnit) {
        fleetGpsManager.selectUnit(unit)
    }

    fun dispatchMotorcycleToSector(unitId: String, sector: String) {
        // Enviar despacho desde las coordenadas actuales del operador como centro de mando táctico
        val loc = gpsLocationData.value
        // The operator's own current fix is sent as the target coordinates, with no lock or mock
        // check.
        fleetGpsManager.dispatchMotorcycleToCoordinates(unitId, loc.latitude, loc.longitude, sector)

        // Alertar a central por voz
        broadcastGlobalAlertVoice("Móvil $unitId despachado a $sector", "Supervisión")
    }

    // --- Nivel de amenaza y protocolos de contingencia ---

    private val _currentThreatLevel = MutableStateFlow(ThreatLevel.VERDE_NORMAL)
    val currentThreatLevel = _currentThreatLevel.asStateFlow()

    /**
     * Starts from SecurityMatrixRegistry.defaultProtocols every time a ViewModel is created.
     * Activation state lives only in this instance.
     */
    private val _contingencyProtocols = MutableStateFlow<List<ContingencyProtocol>>(SecurityMatrixRegistry.defaultProtocols)
    val contingencyProtocols = _contingencyProtocols.asStateFlow()

    fun setThreatLevel(level: ThreatLevel) {
        // The alert priority is CRITICAL only for ROJO_LOCKDOWN and HIGH for every other level,
        // including a return to VERDE_NORMAL.
        _currentThreatLevel.value = level

        // Avisar a supervisión del cambio de condición
        triggerSupervisorAlert(
            title = "CAMBIO DE CONDICIÓN DEFCON: ${level.code}",
            details = "${level.title} - ${level.description}",
            priority = if (level == ThreatLevel.ROJO_LOCKDOWN) "CRITICAL" else "HIGH"
        )

        // Si elevamos a ROJO LOCKDOWN, disparar silencio de radio y alerta global de voz
        if (level == ThreatLevel.ROJO_LOCKDOWN) {
            // For ROJO_LOCKDOWN, radio silence is enabled before the voice broadcast. Any other
            // level turns global silence off, including silence that was set by hand through
            // setGlobalRadioSilence.
            setGlobalRadioSilence(true)
            broadcastGlobalAlertVoice("ATENCIÓN TODAS LAS UNIDADES: CONDICIÓN ROJO LOCKDOWN ACTIVA.", "SOC Central")
        } else {
            setGlobalRadioSilence(false)
        }
    }

    fun toggleProtocolActivation(protocolId: String) {
        // One timestamp is taken before mapping, so every protocol toggled in this call shares it.
        val timeStamp = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())

        // If ids repeat, every matching protocol toggles. An unknown id produces an equal list,
        // which StateFlow does not emit again.
        _contingencyProtocols.value = _contingencyProtocols.value.map { protocol ->
            if (protocol.id == protocolId) {
                val newState = !protocol.isActivated

                // Al activar: subir el nivel de amenaza y avisar a supervisión
                if (newState) {
                    // Runs inside the map, so the threat-level change and its alerts fire before
                    // the updated list is assigned. Deactivating a protocol leaves the threat
                    // level where it is.
                    setThreatLevel(protocol.targetThreatLevel)
                    triggerSupervisorAlert(
                        title = "PROTOCOLO ACTIVADO: ${protocol.title}",
                        details = "Asignado a: ${protocol.assignedUnits}. Acciones inmediatas en curso.",
                        priority = "CRITICAL"
                    )
                }
                // activatedAt is reset to null when a protocol is deactivated.
                protocol.copy(
                    isActivated = newState,
                    activatedAt = if (newState) timeStamp else null
                )
            } else {
                protocol
            }
        }
    }

    // --- Bodycam: procedimientos, grabación y cobertura de red ---

    private val bodycamManager = TacticalBodycamManager.getInstance(application)
    val bodycamState = bodycamManager.bodycamState
    val bodycamEvidenceRecords = bodycamManager.evidenceRecords

    fun startBodycamProcedure(type: TacticalProcedureType = TacticalProcedureType.PATRULLAJE_PREVENTIVO) {
        // Passes the feature flags as they are at this moment. The alert text below always names
        // MOTO-PATRULLA-01.
        bodycamManager.startProcedure(type, featureFlags.value)
        triggerSupervisorAlert(
            "BODYCAM ACTIVADA: ${type.title}",
            "Móvil MOTO-PATRULLA-01 inició grabación y streaming de evidencia en vivo.",
            "HIGH"
        )
    }

    fun stopBodycamProcedure(): BodycamEvidenceRecord? {
        val record = bodycamManager.stopProcedure()
        // Only a non-null record raises an alert. A null result is still returned to the caller.
        if (record != null) {
            triggerSupervisorAlert(
                "BODYCAM FINALIZADA: ${record.recordId}",
                "Duración: ${record.durationFormatted}. Archivo SHA-256 generado y resguardado.",
                "MEDIUM"
            )
        }
        return record
    }

    /**
     * Called without an argument, the default inverts the lock-screen state read at call time.
     */
    fun toggleVestLock(active: Boolean = !bodycamState.value.isVestLockScreenActive) {
        bodycamManager.toggleVestLockScreen(active)
    }

    fun setBodycamCoverage(status: NetworkSignalStatus) {
        bodycamManager.setNetworkCoverage(status)

        // Every status other than OFFLINE_SIN_COBERTURA sends the reconnection alert, even when
        // coverage was already online.
        if (status == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) {
            triggerSupervisorAlert(
                "PERDIDA DE SEÑAL 4G/5G: MOTO-01",
                "Paso a modo BUFFER LOCAL OFFLINE. Grabación 1080p ininterrumpida.",
                "HIGH"
            )
        } else {
            triggerSupervisorAlert(
                "RESTABLECIMIENTO COBERTURA: MOTO-01",
                "Reconectado vía ${status.label}. Sincronizando buffer offline con SOC.",
                "MEDIUM"
            )
        }
    }

    fun setBodycamProcedureType(type: TacticalProcedureType) {
        bodycamManager.setProcedureType(type)
    }

    // --- Configuración remota, custodia VIP, pánico y actas digitales en ruta ---

    private val configManager = ConfigurationManager.getInstance()
    /**
     * Declared below methods that read it. This works because those reads happen at call time,
     * after construction has finished.
     */
    val featureFlags = configManager.featureFlags

    /**
     * transform receives the current flags and returns their replacement, for example {
     * it.copy(isPanicButtonEnabled = false) }.
     */
    fun updateFeatureFlag(transform: (com.example.model.TacticalFeatureFlags) -> com.example.model.TacticalFeatureFlags) {
        configManager.updateFeatureFlags(transform)
    }

    // Disparar Botón de Pánico Silencioso en tiempo de ruta en Custodia VIP
    fun triggerCustodyPanicAlert(notes: String = "PÁNICO SILENCIOSO DE CUSTODIA EN TRÁNSITO") {
        // With the panic flag off, only a HIGH supervisor alert is sent and no panic reaches the
        // repository.
        if (!featureFlags.value.isPanicButtonEnabled) {
            triggerSupervisorAlert(
                "INTENTO DE PÁNICO BLOQUEADO",
                "Función de pánico desactivada remotamente por supervisión.",
                "HIGH"
            )
            return
        }

        val loc = gpsLocationData.value
        // With GPS tracking disabled, latitude, longitude and accuracy are zeroed, while altitude
        // and speed are still taken from the fix.
        val lat = if (featureFlags.value.isGpsTrackingEnabled) loc.latitude else 0.0
        val lng = if (featureFlags.value.isGpsTrackingEnabled) loc.longitude else 0.0
        val acc = if (featureFlags.value.isGpsTrackingEnabled) loc.accuracyMeters else 0f

        // The repository's return value is used as the alert id in the supervisor message.
        // Example: lat -34.6, lng -58.4, accuracy 5 m and speed 42.3 km/h produce "GPS:
        // (-34.60000, -58.40000) ±5.0m | Vel: 42 km/h".
        val alertIdStr = repository.triggerHighPriorityPanic(
            lat = lat,
            lng = lng,
            alt = loc.altitudeMeters,
            accuracy = acc,
            notes = "🚨 CUSTODIA VIP EN RUTA: $notes | GPS: (%.5f, %.5f) ±%.1fm | Vel: %.0f km/h".format(
                lat, lng, acc, loc.speedKmh
            )
        )

        triggerSupervisorAlert(
            "🚨 ¡EMERGENCIA CUSTODIA VIP! 🚨",
            "Alerta $alertIdStr enviada al panel R.V.T. Posición: %.5f, %.5f".format(lat, lng),
            "CRITICAL"
        )
    }

    // Crear Reporte de Incidente Operativo desde el móvil en ruta
    fun reportCustodyOperationalIncident(type: String, details: String, plate: String? = null): IncidentReport {
        val loc = gpsLocationData.value
        // Uses the same zeroing rule as the custody panic, but the accuracy line in the
        // description prints the fix's value even when the coordinates are zeroed.
        val lat = if (featureFlags.value.isGpsTrackingEnabled) loc.latitude else 0.0
        val lng = if (featureFlags.value.isGpsTrackingEnabled) loc.longitude else 0.0

        val descriptionFull = buildString {
            append("Novedad en tránsito de custodia: $type\n")
            if (!plate.isNullOrBlank()) append("Vehículo Involucrado / Patente: $plate\n")
            append("Detalle Operativo: $details\n")
            append("Coordenadas GPS: %.5f, %.5f (Precisión ±%.1fm) - Velocidad: %.0f km/h".format(
                lat, lng, loc.accuracyMeters, loc.speedKmh
            ))
        }

        // Matching ignores case but not accents, and AMENAZA/EMBOSCADA are tested first. So
        // "Posible emboscada" gives CRITICAL, "seguimiento" gives ALTA and "desvio" without the
        // accent gives MEDIA. Later, the radio is retuned for CRITICAL, AMENAZA or SEGUIMIENTO,
        // but not for DESVÍO alone.
        val severity = when {
            type.contains("AMENAZA", true) || type.contains("EMBOSCADA", true) -> "CRITICAL"
            type.contains("SEGUIMIENTO", true) || type.contains("DESVÍO", true) -> "ALTA"
            else -> "MEDIA"
        }

        // The sector falls back to "Custodia en ruta" when objetivo is blank, followed by the
        // coordinates to five decimals.
        val report = repository.createIncidentReport(
            title = "NOVEDAD CUSTODIA: $type",
            description = descriptionFull,
            photoUri = "",
            severity = severity,
            category = "CUSTODIA_VIP_CONVOY",
            sectorLot = "%s / GPS: (%.5f, %.5f)".format(campo.objetivo.ifBlank { "Custodia en ruta" }, lat, lng),
            gpsLat = lat,
            gpsLng = lng
        )

        // Aviso a supervisión
        triggerSupervisorAlert(
            title = "NOVEDAD DE CUSTODIA REGISTRADA",
            details = if (!plate.isNullOrBlank()) {
                "Patente: %s | %s | Lat: %.4f, Lng: %.4f".format(plate, details, lat, lng)
            } else {
                "%s | Lat: %.4f, Lng: %.4f".format(details, lat, lng)
            },
            priority = if (severity == "CRITICAL") "CRITICAL" else "HIGH"
        )

        // Novedad crítica, de amenaza o de seguimiento: sintonizar el canal prioritario de radio
        if (severity == "CRITICAL" || type.contains("AMENAZA", true) || type.contains("SEGUIMIENTO", true)) {
            // Cambiar automáticamente al canal prioritario (CH-04)
            tuneToPriorityCustodyRadio()
        }

        return report
    }

    // Sintoniza el canal VHF prioritario del enlace de convoy (CH-04 o código con "04")
    fun tuneToPriorityCustodyRadio() {
        // The first channel in list order wins, so a channel whose code contains "04" listed
        // before CH-04 is chosen instead. With no match, nothing is selected or logged.
        val priorityChannel = vhfAvailableChannels.firstOrNull { it.id == "CH-04" || it.code.contains("04") }
        priorityChannel?.let { channel ->
            selectVhfChannel(channel)
            repository.logForensicEvent(
                "RADIO",
                "CANAL PRIORITARIO ENLAZADO: ${channel.name} (${channel.frequencyMhz})",
                "Enlace táctico de convoy de custodia establecido en frecuencia prioritaria",
                priority = false
            )
        }
    }

    // Modificar en caliente la distancia de alerta de caída de convoy
    fun updateConvoyTetherThreshold(thresholdMeters: Int) {
        configManager.updateFeatureFlags { current ->
            current.copy(maxConvoyTetherThresholdMeters = thresholdMeters)
        }
    }

    // Inicia en la central la sesión de rastreo GPS del convoy
    fun startConvoyGpsTracking(convoyCode: String = "CONVOY-ALFA") {
        // Each call starts a new session and a new collecting coroutine. Earlier ones keep running
        // until viewModelScope is cancelled.
        viewModelScope.launch {
            val loc = gpsLocationData.value
            val centralService = com.example.service.CentralService.getInstance()
            // The id combines the convoy code with the current epoch millis, in the form
            // TRACK-CONVOY-ALFA-<millis>.
            val sessionId = "TRACK-$convoyCode-${System.currentTimeMillis()}"
            centralService.startGpsTrackingSession(
                sessionId = sessionId,
                unitId = "CUSTODIA-01",
                unitLabel = convoyCode,
                operatorName = operator.value.fullName,
                initialLat = loc.latitude,
                initialLng = loc.longitude,
                timestamp = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
            )
            // The event is logged before telemetry collection starts. drop(1) below skips the fix
            // already sent as the initial position.
            repository.logForensicEvent(
                "GPS_TRACKING",
                "SESIÓN DE RASTREO GPS INICIADA: $convoyCode",
                "Telemetría de convoy transmitiendo a colección nad_gps_telemetry",
                priority = false
            )
            // Cada fix posterior se publica como posición en vivo de la sesión.
            gpsLocationData.drop(1).collect { fix ->
                centralService.updateGpsTelemetry(sessionId, fix.latitude, fix.longitude, fix.speedKmh, fix.bearing)
            }
        }
    }

    /**
     * The CustodyActions callbacks forward to the custody methods above, so the same flag checks
     * and alerts apply.
     */
    override fun onTriggerPanicAlert(notes: String) {
        triggerCustodyPanicAlert(notes)
    }

    override fun onReportNewIncident(type: String, details: String, plate: String?) {
        reportCustodyOperationalIncident(type, details, plate)
    }

    override fun onStartGpsTracking(convoyCode: String) {
        startConvoyGpsTracking(convoyCode)
    }

    override fun onTunePriorityRadio() {
        tuneToPriorityCustodyRadio()
    }

    // Acta digital de custodia registrada como reporte de incidente
    override fun onCaptureDigitalActa(notes: String) {
        // Relies on the defaults of submitIncidentReportWithPhoto, so the category is
        // SEGURIDAD_PERIMETRAL, the sector comes from the guard's objetivo and photoSha256 is
        // empty. The photo URI is built from the current millis.
        submitIncidentReportWithPhoto(
            title = "ACTA DIGITAL CUSTODIA EN RUTA",
            description = notes,
            photoUri = "content://media/forensic/custody_${System.currentTimeMillis()}.jpg",
            severity = "MEDIUM"
        )
    }

    // --- Control en terreno: grabación, novedades fotográficas y recorrido ---
    private val fieldControlManager = TacticalFieldControlManager.getInstance(application)

    /**
     * The field-control manager's values are re-exposed unchanged for the field screens.
     */
    val fieldSensorState = fieldControlManager.sensorState
    val fieldQualityMode = fieldControlManager.qualityMode
    val fieldDurationMode = fieldControlManager.durationMode
    val isFieldRecording = fieldControlManager.isRecording
    val fieldRecordingSeconds = fieldControlManager.recordingSeconds
    val fieldRecordingTimerFormatted = fieldControlManager.recordingTimerFormatted
    val isDoubtBufferActive = fieldControlManager.isDoubtBufferActive
    val doubtBufferSecondsRemaining = fieldControlManager.doubtBufferSecondsRemaining
    val fieldNoveltyCaptures = fieldControlManager.noveltyCaptures
    val fieldBreadcrumbs = fieldControlManager.breadcrumbs
    val fieldTotalDistanceKm = fieldControlManager.totalDistanceKm
    val isFieldTrackingActive = fieldControlManager.isTrackingActive

    fun evaluateFieldSensors() {
        fieldControlManager.evaluateHardwareDiagnostics()
    }

    fun setFieldQualityMode(mode: FieldQualityMode) {
        fieldControlManager.setQualityMode(mode)
    }

    fun setFieldDurationMode(mode: FieldRecordingDurationMode) {
        fieldControlManager.setDurationMode(mode)
    }

    fun startFieldRecording(customDuration: Int? = null) {
        fieldControlManager.startRecording(customDuration)
    }

    fun stopFieldRecording() {
        fieldControlManager.stopRecording()
    }

    fun captureQuickFieldNovelty(note: String = ""): FieldNoveltyCapture {
        val loc = gpsLocationData.value
        val op = operator.value
        // Takes the raw fix with no lock or mock check and passes it to the manager together with
        // the operator's userId.
        val cap = fieldControlManager.captureQuickNovelty(
            lat = loc.latitude,
            lng = loc.longitude,
            alt = loc.altitudeMeters,
            speedKmh = loc.speedKmh,
            heading = loc.bearing,
            operatorId = op.userId,
            unitId = "MOTO-PATRULLA-01",
            note = note,
            false
        )

        // Se registra también como reporte de incidente
        val forensicDesc = "${cap.note} [SHA-256: ${cap.sha256Checksum.take(16)}... | Vel: ${cap.speedKmh.toInt()} km/h | Rumbo: ${cap.headingDegrees.toInt()}°]"
        // Each capture also becomes a LOW incident. The description keeps only the first 16
        // characters of the checksum, and speed and heading are truncated, so 37.8 km/h prints as
        // 37.
        repository.createIncidentReport(
            title = "REGISTRO FOTOGRÁFICO EN TERRENO",
            description = forensicDesc,
            photoUri = "content://media/field_captures/${cap.id}.jpg",
            severity = "LOW",
            category = "CONTROL_TERRENO",
            sectorLot = "Sector Operativo (GPS: ${"%.4f".format(cap.latitude)}, ${"%.4f".format(cap.longitude)})",
            gpsLat = cap.latitude,
            gpsLng = cap.longitude
        )

        return cap
    }

    fun triggerDoubtPointOfInterest(note: String = ""): FieldNoveltyCapture {
        val loc = gpsLocationData.value
        val op = operator.value
        // The empty trailing lambda is passed as the manager's callback and does nothing here. The
        // CRITICAL incident created afterwards prints raw coordinates in its description and five
        // decimals in its sector.
        val cap = fieldControlManager.triggerDoubtPointOfInterest(
            lat = loc.latitude,
            lng = loc.longitude,
            alt = loc.altitudeMeters,
            speedKmh = loc.speedKmh,
            heading = loc.bearing,
            operatorId = op.userId,
            unitId = "MOTO-PATRULLA-01"
        ) { }

        // Generar reporte fotográfico de duda táctica en movimiento (Incident Form)
        repository.createIncidentReport(
            title = "🚨 DUDA / PUNTO DE INTERÉS EN RUTA (MOTORISTA)",
            description = "ALERTA CRÍTICA: Marcación de punto sospechoso por móvil motorista en movimiento. " +
                          "Coordenadas: ${cap.latitude}, ${cap.longitude}. Velocidad: ${cap.speedKmh.toInt()} km/h. " +
                          "Buffer de audio/video de 20s enlazado.",
            photoUri = "content://media/field_captures/${cap.id}_doubt.jpg",
            severity = "CRITICAL",
            category = "PUNTO_CRITICO_RUTA",
            sectorLot = "Punto Crítico en Ruta (GPS: ${"%.5f".format(cap.latitude)}, ${"%.5f".format(cap.longitude)})",
            gpsLat = cap.latitude,
            gpsLng = cap.longitude
        )

        return cap
    }

    fun toggleFieldTracking(active: Boolean) {
        fieldControlManager.toggleTracking(active)
    }

    /**
     * Clearing the breadcrumbs is a separate call from toggleFieldTracking(false).
     */
    fun clearFieldBreadcrumbs() {
        fieldControlManager.clearBreadcrumbs()
    }
}
