/*
 * Supports a supervisor screen in two ways. The toggle methods each rewrite one field of the
 * feature flags held by ConfigurationManager. The CustodyActions callbacks send panic alerts,
 * incident reports and GPS session starts to CentralService. Each send is launched in
 * viewModelScope, reads the GPS value most recently published by TacticalGpsManager and adds a
 * local timestamp string. Operator identity for alerts and reports comes from CampoConfig. The
 * flags are exposed as a StateFlow seeded with the manager's current value, which stays shared for
 * five seconds after its last subscriber leaves.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CampoConfig
import com.example.model.CustodyActions
import com.example.model.TacticalFeatureFlags
import com.example.service.CentralService
import com.example.service.ConfigurationManager
import com.example.service.GpsLocationData
import com.example.service.TacticalGpsManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Both collaborators default to their getInstance() singletons, so an instance built with the
 * defaults shares flag state with every other user of ConfigurationManager.getInstance().
 */
class SupervisorViewModel(
    application: Application,
    private val configManager: ConfigurationManager = ConfigurationManager.getInstance(),
    private val centralService: CentralService = CentralService.getInstance()
) : AndroidViewModel(application), CustodyActions {

    // --- 1. Live Feature Flag Flow ---
    val featureFlags: StateFlow<TacticalFeatureFlags> = configManager.featureFlags
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), configManager.featureFlags.value)

    // --- 2. Live Local GPS Tracking Flow from TacticalGpsManager ---
    private val gpsManager = TacticalGpsManager.getInstance(application)
    /**
     * The manager's flow is exposed directly, not through stateIn, and each send reads its value
     * once at launch, so a send uses the last published fix rather than waiting for a fresh one.
     */
    val gpsLocation: StateFlow<GpsLocationData> = gpsManager.currentLocation

    // --- 3. Field Configuration ---
    private val campo = CampoConfig.getInstance(application)

    // --- Supervisor Configuration Actions ---

    fun toggleCameraHardware(enabled: Boolean) {
        // Each toggle passes updateFeatureFlags a transform that copies the current flags with one
        // field replaced, so every other flag keeps its value.
        configManager.updateFeatureFlags { it.copy(isCameraHardwareEnabled = enabled) }
    }

    fun toggleGpsTracking(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isGpsTrackingEnabled = enabled) }
    }

    fun togglePanicButton(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isPanicButtonEnabled = enabled) }
    }

    fun toggleBodycamModule(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isBodycamModuleEnabled = enabled) }
    }

    fun toggleBodycamStreaming(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isBodycamStreamingEnabled = enabled) }
    }

    fun toggle1080pHighRes(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isHighRes1080pRecording = enabled) }
    }

    fun toggleAudioRecording(enabled: Boolean) {
        configManager.updateFeatureFlags { it.copy(isBodycamAudioCaptureEnabled = enabled) }
    }

    fun setMaxConvoyTetherThreshold(thresholdMeters: Int) {
        // The threshold is stored as given, because no range check happens here; zero or negative
        // values reach the flags unchanged.
        configManager.updateFeatureFlags { it.copy(maxConvoyTetherThresholdMeters = thresholdMeters) }
    }

    // --- Mobile Supervision Actions ---

    override fun onTriggerPanicAlert(notes: String) {
        viewModelScope.launch {
            val gps = gpsLocation.value
            // The ID is built from the millisecond clock, so two alerts raised in the same
            // millisecond would carry the same ID.
            val alertId = "PANIC-CUST-${System.currentTimeMillis()}"
            // A blank or whitespace-only legajo is sent as SIN-LEGAJO, so the guard ID is never
            // empty, while responsable is passed as is.
            val legajoText = campo.legajo.ifBlank { "SIN-LEGAJO" }
            val responsable = campo.responsable
            // SimpleDateFormat uses the device's default time zone and writes no offset, and
            // Locale.US keeps the digits ASCII.
            val dateStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())

            centralService.sendPanicAlert(
                alertId = alertId,
                guardId = legajoText,
                guardName = responsable,
                notes = notes,
                gpsLat = gps.latitude,
                gpsLng = gps.longitude,
                accuracyMeters = gps.accuracyMeters,
                speedKmh = gps.speedKmh,
                timestamp = dateStr
            )
        }
    }

    override fun onReportNewIncident(type: String, details: String, plate: String?) {
        viewModelScope.launch {
            val gps = gpsLocation.value
            val reportId = "INC-CUST-${System.currentTimeMillis()}"
            // A non-null plate is prefixed: plate AB123 with details "x" gives "Patente: AB123 |
            // x". An empty plate string still gets the prefix.
            val description = if (plate != null) "Patente: $plate | $details" else details
            val category = "CUSTODIA_VIP_CONVOY"
            // Any type that contains AMENAZA in any letter case, such as "amenaza armada", is
            // CRITICAL, and every other type, including the digital acta, is ALTA.
            val severity = if (type.contains("AMENAZA", ignoreCase = true)) "CRITICAL" else "ALTA"
            val sectorInfo = campo.objetivo.ifBlank { "Custodia" }
            // String.format uses the default locale, so the decimal separator may be a comma. For
            // example, sector "Custodia" with latitude -34.6 yields "Custodia (GPS: -34.60000,
            // …)".
            val locationStr = String.format("%s (GPS: %.5f, %.5f)", sectorInfo, gps.latitude, gps.longitude)
            // The hash is SHA-256 over reportId, type and description joined by "|", encoded as 64
            // lowercase hex characters from UTF-8 bytes. GPS, author and timestamp are not covered
            // by it.
            val integrityHash = java.security.MessageDigest.getInstance("SHA-256").digest("$reportId|$type|$description".toByteArray()).joinToString("") { "%02x".format(it) }
            val responsable = campo.responsable
            val dateStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())

            centralService.sendIncidentReport(
                reportId = reportId,
                title = "NOVEDAD CUSTODIA: $type",
                description = description,
                severity = severity,
                category = category,
                sectorLot = locationStr,
                gpsLat = gps.latitude,
                gpsLng = gps.longitude,
                forensicHash = integrityHash,
                authorName = responsable,
                authorRole = "Escolta Primario",
                timestamp = dateStr
            )
        }
    }

    override fun onStartGpsTracking(convoyCode: String) {
        viewModelScope.launch {
            val gps = gpsLocation.value
            // The convoy code appears unchanged in both the session ID and the unit label, while
            // the unit ID and operator name are fixed strings and are not read from CampoConfig.
            val sessionId = "SESSION-$convoyCode-${System.currentTimeMillis()}"
            val dateStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
            centralService.startGpsTrackingSession(
                sessionId = sessionId,
                unitId = "CUSTODIA-ALFA",
                unitLabel = convoyCode,
                operatorName = "Escolta Alfa",
                initialLat = gps.latitude,
                initialLng = gps.longitude,
                timestamp = dateStr
            )
        }
    }

    override fun onCaptureDigitalActa(notes: String) {
        // The acta goes through the incident path, so it gets an INC-CUST ID, ALTA severity and no
        // plate prefix.
        onReportNewIncident("ACTA DIGITAL CUSTODIA", notes, null)
    }

    /**
     * Tuning the radio triggers nothing from this view model.
     */
    override fun onTunePriorityRadio() {
    }
}
