package com.example.data

import com.example.data.local.PanicAlertEntity
import com.example.data.local.TacticalSecurityDatabase
import com.example.data.sync.TacticalCloudSyncRepository
import com.example.model.EmergencyBroadcastSignal
import com.example.model.PanicAlert
import com.example.model.TacticalCommsMessage
import com.example.model.TacticalOperator
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TacticalSecurityRepository {

    private lateinit var scope: CoroutineScope
    private var database: TacticalSecurityDatabase? = null
    private lateinit var cloudSyncRepository: TacticalCloudSyncRepository
    private lateinit var dateFormat: SimpleDateFormat

    private lateinit var _operator: MutableStateFlow<TacticalOperator>
    private lateinit var operator: StateFlow<TacticalOperator>

    private val defaultDeadManSeconds: Int
    private lateinit var _deadManSecondsRemaining: MutableStateFlow<Int>
    private lateinit var _isDeadManWarning: MutableStateFlow<Boolean>

    private lateinit var _panicAlerts: MutableStateFlow<List<PanicAlert>>
    private lateinit var _isEmergencyActive: MutableStateFlow<Boolean>
    private lateinit var _activeEmergencyBroadcast: MutableStateFlow<EmergencyBroadcastSignal?>

    private lateinit var _isEntryLogsBiometricallyUnlocked: MutableStateFlow<Boolean>
    private lateinit var _isTacticalCommsUnlocked: MutableStateFlow<Boolean>
    private lateinit var _tacticalCommsMessages: MutableStateFlow<List<TacticalCommsMessage>>

    /**
     * The ticker reads these on another thread when it builds an alert; the value at that moment
     * is the one recorded. Both are 0.0 until set.
     */
    @Volatile var ultimaLat = 0.0
    @Volatile var ultimaLng = 0.0

    /**
     * SOC acknowledges the active emergency broadcast with the given id; the updated
     * signal is synced to the cloud and a forensic event is logged.
     */
    fun acknowledgeBroadcastBySoc(broadcastId: String) {
        _activeEmergencyBroadcast.update { active ->
            if (active != null && active.broadcastId == broadcastId) {
                val acknowledgedState = active.copy(socStatus = "ACKNOWLEDGED_BY_SOC")
                scope.launch(Dispatchers.IO) {
                    cloudSyncRepository.syncEmergencyBroadcastToCloud(acknowledgedState)
                }
                acknowledgedState
            } else {
                active
            }
        }
        // This runs whether or not the id matched, so a stale id still writes a log entry.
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
        _activeEmergencyBroadcast.update { active ->
            if (active != null && active.broadcastId == broadcastId) {
                val qrfState = active.copy(
                    socStatus = "QRF_DISPATCHED",
                    publicInstruction = "🚨 REFUERZO TÁCTICO QRF DESPACHADO A COORDENADAS GPS"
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
        val timestamp = dateFormat.format(Date())
        // The remainder is 0..8999, so the suffix is always four digits from 1000 to 9999.
        val messageId = "MSG-TX-" + (System.currentTimeMillis() % 9000L + 1000L)
        val userId = operator.value.userId
        val fullName = operator.value.fullName
        // Priority is decided when the message is sent; messages already in the feed keep their
        // level.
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
        // The newest message goes first, matching the order of the panic alert list.
        _tacticalCommsMessages.update { messages -> listOf(newMsg) + messages }
        scope.launch(Dispatchers.IO) {
            cloudSyncRepository.syncTacticalCommsMessage(newMsg)
        }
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
        // Resets to the full default even if the count had already reached zero. The emergency
        // flag is left as it is.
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
        // The loop never ends on its own and stops only when scope is cancelled.
        scope.launch(Dispatchers.Default) {
            while (true) {
                // The delay runs before each check, so ticks are at least one second apart and a
                // long stall costs one second per tick, not the full gap.
                delay(1000L)
                if (_deadManSecondsRemaining.value > 0) {
                    _deadManSecondsRemaining.update { it - 1 }
                    // Checked after the decrement, so going from 31 to 30 raises the warning. Only
                    // confirmDeadManHeartbeat lowers it again.
                    if (_deadManSecondsRemaining.value in 1..30) {
                        _isDeadManWarning.value = true
                    }
                } else if (!_isEmergencyActive.value) {
                    _isEmergencyActive.value = true
                    _isDeadManWarning.value = true
                    val timestamp = dateFormat.format(Date())
                    val alertId = "ALERT-DEADMAN-" + (System.currentTimeMillis() % 9000L + 1000L)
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
                    // One entity is built and shared by the local insert and the cloud sync, so
                    // both get the same id and timestamp.
                    val entity: PanicAlertEntity = alert.toEntity()
                    // With no database the alert stays in memory and still goes to the cloud.
                    // These launches are children of the ticker coroutine and are cancelled with
                    // it.
                    database?.let { db ->
                        launch(Dispatchers.IO) {
                            db.panicAlertDao().insertAlert(entity)
                        }
                    }
                    launch(Dispatchers.IO) {
                        cloudSyncRepository.syncPanicAlertToCloud(entity)
                    }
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

}
