package com.example.data

import android.content.Context
import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.TacticalCloudSyncRepository
import com.example.model.EmergencyBroadcastSignal
import com.example.model.PanicAlert
import com.example.model.TacticalOperator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Panic, PIN duress, high-priority broadcast, dismissal and stealth-blackout logic.
// logForensicEvent and toEntity are declared elsewhere in this class.
class TacticalSecurityRepository(
    private val context: Context? = null
) {
    /**
     * SupervisorJob keeps one failed database or cloud write from cancelling the other launched
     * writes; each write moves to Dispatchers.IO itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Without a Context there is no database, so alerts live only in the in-memory flows and every
     * local insert below is skipped.
     */
    private val database: TacticalSecurityDatabase? = context?.let { TacticalSecurityDatabase.getDatabase(it) }
    private val cloudSyncRepository = TacticalCloudSyncRepository()

    // Date formatters
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    // Operator Profile
    private val _operator = MutableStateFlow(
        TacticalOperator(
            id = "op_nad_3819",
            name = "Tomás Villalba",
            codeName = "ÁGUILA-NORTE",
            role = "Operador N.A.D. Senior",
            bloodType = "O-",
            securePin = "0000"
        )
    )
    val operator: StateFlow<TacticalOperator> = _operator.asStateFlow()

    // Panic / Emergency alerts
    private val _panicAlerts = MutableStateFlow<List<PanicAlert>>(emptyList())
    val panicAlerts: StateFlow<List<PanicAlert>> = _panicAlerts.asStateFlow()

    private val _isEmergencyActive = MutableStateFlow(false)
    val isEmergencyActive: StateFlow<Boolean> = _isEmergencyActive.asStateFlow()

    // High Priority Panic Button state
    private val _isFullScreenPanicActive = MutableStateFlow(false)
    val isFullScreenPanicActive: StateFlow<Boolean> = _isFullScreenPanicActive.asStateFlow()

    private val _activeEmergencyBroadcast = MutableStateFlow<EmergencyBroadcastSignal?>(null)
    val activeEmergencyBroadcast: StateFlow<EmergencyBroadcastSignal?> = _activeEmergencyBroadcast.asStateFlow()

    // Duress / Coercion Codes
    private val _isDuressSilentActive = MutableStateFlow(false)
    val isDuressSilentActive: StateFlow<Boolean> = _isDuressSilentActive.asStateFlow()

    // Covert stream state
    private val _isCovertStreaming = MutableStateFlow(false)
    val isCovertStreaming: StateFlow<Boolean> = _isCovertStreaming.asStateFlow()

    // Stealth Blackout mode states
    private val _isStealthBlackout = MutableStateFlow(false)
    val isStealthBlackout: StateFlow<Boolean> = _isStealthBlackout.asStateFlow()

    // Cloud Sync status flow
    private val _isCloudSyncOnline = MutableStateFlow(true)
    val isCloudSyncOnline: StateFlow<Boolean> = _isCloudSyncOnline.asStateFlow()

    fun triggerManualPanic() {
        val now = dateFormat.format(Date())
        // The suffix is always 1000..9999. For example, millis ending in 12345 gives 12345 % 9000
        // + 1000 = 4345.
        val id = "ALERT-${System.currentTimeMillis() % 9000 + 1000}"
        val newAlert = PanicAlert(
            id = id,
            type = "VIP_SHIELD",
            priority = "CRITICAL",
            isVoiceTriggered = false,
            isManualTriggered = true,
            latitude = -26.8310,
            longitude = -65.2050,
            timestamp = now,
            status = "DISPATCHED",
            notes = "Botón de pánico táctico accionado por usuario"
        )
        // Alerts are prepended, so the list stays newest first.
        _panicAlerts.update { listOf(newAlert) + it }
        _isEmergencyActive.value = true
        _isCovertStreaming.value = true

        // Sync & Persist
        val entity = newAlert.toEntity()
        database?.let { db ->
            scope.launch(Dispatchers.IO) {
                db.tacticalSecurityDao().insertPanicAlert(entity)
            }
        }
        // Cloud sync here depends on the online flag. The duress path below syncs regardless of
        // it.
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

    fun submitPin(
        pin: String,
        pinDesarme: String,
        pinCoaccion: String,
        lat: Double = 0.0,
        lng: Double = 0.0
    ): PinVerificationResult {
        // A blank code is rejected before comparing, so an empty entry never matches unset disarm
        // and duress codes.
        if (pin.isBlank() || pinDesarme.isBlank() || pinCoaccion.isBlank()) return PinVerificationResult.INVALID_PIN
        return when {
            // Disarm is checked first, so if both codes are equal the disarm path always wins.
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
            pin == pinCoaccion -> {
                // SILENT DURESS TRIGGERED!
                _isDuressSilentActive.value = true
                // Duress clears the visible emergency and streaming flags like a normal disarm, so
                // only isDuressSilentActive shows the coercion.
                _isEmergencyActive.value = false
                _isCovertStreaming.value = false

                // Record the duress alert and sync it to the cloud
                val now = dateFormat.format(Date())
                val id = "ALERT-DUR-${System.currentTimeMillis() % 9000 + 1000}"
                val durAlert = PanicAlert(
                    id = id,
                    type = "VIP_DURESS_PIN",
                    priority = "CRITICAL",
                    isVoiceTriggered = true,
                    isManualTriggered = false,
                    latitude = lat,
                    longitude = lng,
                    timestamp = now,
                    status = "DISPATCHED",
                    notes = "CÓDIGO DE COACCIÓN SILENCIOSA DETECTADO. Operador/VIP bajo amenaza."
                )
                _panicAlerts.update { listOf(durAlert) + it }

                val entity = durAlert.toEntity()
                database?.let { db ->
                    scope.launch(Dispatchers.IO) {
                        db.tacticalSecurityDao().insertPanicAlert(entity)
                    }
                }
                // Unlike triggerManualPanic, this sync ignores _isCloudSyncOnline.
                scope.launch(Dispatchers.IO) {
                    cloudSyncRepository.syncPanicAlertToCloud(entity)
                }

                logForensicEvent(
                    category = "DURESS",
                    title = "ALERTA MÁXIMA: COACCIÓN SILENCIOSA",
                    details = "PIN de coacción activado. Alerta enviada al panel N.A.D.",
                    priority = true
                )
                // Any pin matching neither code falls through to INVALID_PIN and changes no state.
                PinVerificationResult.DURESS_COVERT_TRIGGERED
            }
            else -> PinVerificationResult.INVALID_PIN
        }
    }

    fun toggleStealthBlackout() {
        // This flips only the blackout flag and touches no other emergency state.
        _isStealthBlackout.update { !it }
    }

    fun toggleEmergency() {
        // Dismissal from here always logs as a PIN dismissal, because byBiometric is false.
        if (_isEmergencyActive.value) {
            dismissHighPriorityPanic(false)
        } else {
            triggerHighPriorityPanic()
        }
    }

    fun triggerHighPriorityPanic(
        lat: Double = -26.831042,
        lng: Double = -65.205088,
        alt: Double = 482.4,
        accuracy: Float = 2.4f,
        notes: String = "🚨 SEÑAL DE PÁNICO DE ALTA PRIORIDAD - DIFUSIÓN DE EMERGENCIA A SOC"
    ): EmergencyBroadcastSignal {
        val timeStr = dateFormat.format(Date())
        // The two ids read the clock separately, so their suffixes can differ.
        val alertId = "ALERT-PRIORITY-${System.currentTimeMillis() % 9000 + 1000}"
        val broadcastId = "BRD-EMG-${System.currentTimeMillis() % 9000 + 1000}"

        val signal = EmergencyBroadcastSignal(
            id = broadcastId,
            alertId = alertId,
            type = "HIGH_PRIORITY_PANIC",
            priority = "CRITICAL_PRIORITY_1",
            latitude = lat,
            longitude = lng,
            altitude = alt,
            accuracy = accuracy,
            timestamp = timeStr,
            operatorId = operator.value.userId,
            operatorName = operator.value.fullName,
            status = "BROADCASTING",
            assignedChannel = operator.value.radioChannel,
            notes = notes,
            isInterruptionActive = true,
            createdAt = System.currentTimeMillis()
        )

        val simpleAlert = PanicAlert(
            id = alertId,
            type = "HIGH_PRIORITY_PANIC",
            priority = "CRITICAL",
            isVoiceTriggered = false,
            isManualTriggered = true,
            latitude = lat,
            longitude = lng,
            timestamp = timeStr,
            status = "BROADCASTING",
            notes = notes + " | GPS: ($lat, $lng) Prec: ±${accuracy}m"
        )

        // The signal is published before the flags, so a collector reacting to the full-screen or
        // emergency flag already finds it.
        _activeEmergencyBroadcast.value = signal
        _isFullScreenPanicActive.value = true
        _isEmergencyActive.value = true
        _isCovertStreaming.value = true

        // Add to alerts ledger
        _panicAlerts.update { listOf(simpleAlert) + it }

        // Persist locally
        database?.let { db ->
            scope.launch(Dispatchers.IO) {
                // Only the simplified PanicAlert is stored locally. The full broadcast signal goes
                // only to the cloud.
                db.tacticalSecurityDao().insertPanicAlert(simpleAlert.toEntity())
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

        return signal
    }

    /**
     * All three flags are cleared even when no broadcast is active, and the log entry is always
     * written.
     */
    fun dismissHighPriorityPanic(byBiometric: Boolean = false) {
        _isFullScreenPanicActive.value = false
        _isEmergencyActive.value = false
        _isCovertStreaming.value = false

        val active = _activeEmergencyBroadcast.value
        if (active != null) {
            // The broadcast is kept as RESOLVED rather than cleared to null, so observers still
            // see the last signal.
            val resolved = active.copy(
                status = "RESOLVED"
            )
            _activeEmergencyBroadcast.value = resolved

            // Sync the resolved broadcast to the cloud
            scope.launch(Dispatchers.IO) {
                cloudSyncRepository.syncEmergencyBroadcastToCloud(resolved)
            }
        }

        logForensicEvent(
            category = "DURESS",
            title = if (byBiometric) "Pánico Desactivado: Validación Biométrica Exitosa" else "Pánico Desactivado con PIN",
            details = "La señal de emergencia en tiempo real fue desactivada con autorización válida.",
            priority = false
        )
    }

    /**
     * This changes only visibility. Emergency and streaming state stay as they are.
     */
    fun setFullScreenPanicVisible(visible: Boolean) {
        _isFullScreenPanicActive.value = visible
    }
}
