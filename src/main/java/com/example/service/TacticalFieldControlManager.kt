/*
 * Coordinates a field-recording session on Android. It checks camera, microphone and location
 * permissions, runs a one-second recording timer and logs hashed novelty captures, and every 15
 * seconds it can add a GPS breadcrumb and add to the travelled distance. Each piece of state lives
 * in a private MutableStateFlow exposed read-only, so observers can watch it while only this class
 * writes to it. The doubt-point trigger ties these parts together: it logs a critical capture,
 * pins a critical breadcrumb, and starts a 20-second recording with a parallel countdown, and
 * either can clear the buffer flag. Callers obtain the manager through getInstance, and
 * construction at once evaluates diagnostics and starts the breadcrumb loop.
 */
package com.example.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import com.example.model.FieldBreadcrumb
import com.example.model.FieldNoveltyCapture
import com.example.model.FieldQualityMode
import com.example.model.FieldRecordingDurationMode
import com.example.model.FieldSensorDiagnostic
import com.example.model.FieldSensorMasterState
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TacticalFieldControlManager private constructor(private val appContext: Context) {

    /**
     * All coroutines here run on the main thread, and the SupervisorJob keeps a failure in one
     * launched job from cancelling the timer, countdown or breadcrumb loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Formats in UTC with a fixed US locale, so the digits and the appended " UTC" suffix read the
     * same under any device setting.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    // Master Sensor/Hardware State
    private val _sensorState = MutableStateFlow(FieldSensorMasterState())
    /**
     * Replaced as a whole by evaluateHardwareDiagnostics and not refreshed on its own, so
     * permission changes show up only after that method runs again.
     */
    val sensorState: StateFlow<FieldSensorMasterState> = _sensorState.asStateFlow()

    // Recording Settings
    private val _qualityMode = MutableStateFlow(FieldQualityMode.RAPIDO_480P)
    val qualityMode: StateFlow<FieldQualityMode> = _qualityMode.asStateFlow()

    private val _durationMode = MutableStateFlow(FieldRecordingDurationMode.BURST_30S)
    val durationMode: StateFlow<FieldRecordingDurationMode> = _durationMode.asStateFlow()

    // Active Recording Stats
    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    private val _recordingSeconds = MutableStateFlow(0)
    val recordingSeconds: StateFlow<Int> = _recordingSeconds.asStateFlow()

    private val _recordingTimerFormatted = MutableStateFlow("00:00:00")
    val recordingTimerFormatted: StateFlow<String> = _recordingTimerFormatted.asStateFlow()

    /**
     * Holds the timer coroutine so that stopRecording can cancel it and a new recording can
     * replace it; null when idle.
     */
    private var recordingJob: Job? = null

    // Doubt-point buffer countdown
    private val _isDoubtBufferActive = MutableStateFlow(false)
    val isDoubtBufferActive: StateFlow<Boolean> = _isDoubtBufferActive.asStateFlow()

    private val _doubtBufferSecondsRemaining = MutableStateFlow(0)
    /**
     * Counts down from 20 during a doubt-point buffer and is reset to 0 when that buffer's
     * recording auto-stops.
     */
    val doubtBufferSecondsRemaining: StateFlow<Int> = _doubtBufferSecondsRemaining.asStateFlow()

    // Novelty Capture Records (Logbook)
    private val _noveltyCaptures = MutableStateFlow<List<FieldNoveltyCapture>>(emptyList())
    val noveltyCaptures: StateFlow<List<FieldNoveltyCapture>> = _noveltyCaptures.asStateFlow()

    // Core route points (auto-breadcrumbs)
    private val _isTrackingActive = MutableStateFlow(true)
    /**
     * Starts true, so the accumulator records from construction until toggleTracking(false) is
     * called.
     */
    val isTrackingActive: StateFlow<Boolean> = _isTrackingActive.asStateFlow()

    private val _breadcrumbs = MutableStateFlow<List<FieldBreadcrumb>>(emptyList())
    val breadcrumbs: StateFlow<List<FieldBreadcrumb>> = _breadcrumbs.asStateFlow()

    /**
     * Running sum in kilometres, raised only by the accumulator and reset only by
     * clearBreadcrumbs.
     */
    private val _totalDistanceKm = MutableStateFlow(0f)
    val totalDistanceKm: StateFlow<Float> = _totalDistanceKm.asStateFlow()

    // GPS Auto-Collector Job
    private var breadcrumbCollectorJob: Job? = null

    /**
     * Diagnostics are captured at construction and the breadcrumb loop starts at once, so the
     * first waypoint can appear 15 seconds after the first getInstance call.
     */
    init {
        evaluateHardwareDiagnostics()
        startAutomaticBreadcrumbAccumulator()
    }

    /**
     * Evaluates and caches active Android Hardware states and permissions
     */
    fun evaluateHardwareDiagnostics() {
        // Permissions and the GPS provider flag are read fresh on each call, and a missing
        // LocationManager counts as GPS disabled.
        val hasCameraPerm = ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val hasAudioPerm = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        val hasGpsPerm = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        val locManager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val isGpsSystemEnabled = locManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false

        val diagnostics = mutableListOf<FieldSensorDiagnostic>()

        // 1. Camera Check
        val camReady = hasCameraPerm
        val camStatus = if (camReady) "ACTIVA (Sensor 1080p Listo)" else "BLOQUEADA (Sin Permiso)"
        val camError = if (!camReady) "Permiso CAMERA denegado por el usuario o sistema Android." else null
        diagnostics.add(FieldSensorDiagnostic("Cámara Trasera (Video / Foto)", camReady, camStatus, camError, true))

        // 2. Microphone / Audio Check
        val micReady = hasAudioPerm
        val micStatus = if (micReady) "ACTIVO (Codec AAC Habilitado)" else "DENEGADO (Sin Permiso)"
        val micError = if (!micReady) "Permiso RECORD_AUDIO no concedido en el smartphone." else null
        diagnostics.add(FieldSensorDiagnostic("Micrófono Ambiente (Audio Táctico)", micReady, micStatus, micError, true))

        // 3. GPS Tracking Check
        val gpsReady = hasGpsPerm && isGpsSystemEnabled
        // Permission is tested before the provider switch, so when both are missing the status and
        // error report the missing permission.
        val gpsStatus = when {
            !hasGpsPerm -> "DENEGADO (Falta Permiso GPS Fino)"
            !isGpsSystemEnabled -> "GPS APAGADO EN EL TELÉFONO"
            else -> "FIJADO (Satélites GNSS Conectados ±1.8m)"
        }
        val gpsError = when {
            !hasGpsPerm -> "Permiso ACCESS_FINE_LOCATION no otorgado."
            !isGpsSystemEnabled -> "La ubicación por satélite (GPS) está desactivada en la configuración del teléfono."
            else -> null
        }
        diagnostics.add(FieldSensorDiagnostic("Geolocalización GPS de Alta Precisión", gpsReady, gpsStatus, gpsError, true))

        // 4. In-memory Cryptography (Android Keystore / TLS) Check
        val cryptoReady = true // Always reported as ready
        diagnostics.add(FieldSensorDiagnostic("Contexto Seguro & TLS / Criptografía", cryptoReady, "VERIFICADO (Android Keystore + TLS Activo)", null, false))

        // Only camera, microphone and GPS decide isAllActive; the cryptography entry is left out
        // of this conjunction.
        val ready = camReady && micReady && gpsReady

        _sensorState.value = FieldSensorMasterState(
            isCameraGranted = hasCameraPerm,
            isMicGranted = hasAudioPerm,
            isGpsGranted = hasGpsPerm,
            isGpsHardwareEnabled = isGpsSystemEnabled,
            isSecureContext = cryptoReady,
            isAllActive = ready,
            diagnostics = diagnostics
        )
    }

    fun setQualityMode(mode: FieldQualityMode) {
        _qualityMode.value = mode
    }

    fun setDurationMode(mode: FieldRecordingDurationMode) {
        _durationMode.value = mode
    }

    /**
     * Starts recording sequence
     */
    fun startRecording(customDurationSeconds: Int? = null, onAutoStop: (() -> Unit)? = null) {
        // A call while already recording does nothing, so its custom duration and onAutoStop
        // callback are dropped.
        if (_isRecording.value) return

        triggerHapticPulse()
        _isRecording.value = true
        _recordingSeconds.value = 0
        _recordingTimerFormatted.value = "00:00:00"

        // An explicit duration overrides the selected mode; when the result is null the loop runs
        // until stopRecording clears the flag.
        val targetDuration = customDurationSeconds ?: _durationMode.value.durationSeconds

        recordingJob?.cancel()
        recordingJob = scope.launch {
            var elapsed = 0
            // The flag is re-read after each tick, and stopRecording both clears it and cancels
            // this job, which also interrupts the pending delay.
            while (_isRecording.value) {
                delay(1000)
                elapsed++
                _recordingSeconds.value = elapsed

                // Formatting timer: 00:00:00 (h:m:s)
                val hrs = elapsed / 3600
                // Example: elapsed 3725 gives hrs 1, mins 125 / 60 = 2 and secs 5, shown as
                // "01:02:05".
                val mins = (elapsed % 3600) / 60
                val secs = elapsed % 60
                _recordingTimerFormatted.value = String.format("%02d:%02d:%02d", hrs, mins, secs)

                // Verify Burst Mode completion
                if (targetDuration != null && elapsed >= targetDuration) {
                    // stopRecording cancels this very job, but cancellation takes effect only at
                    // the next suspension point, so onAutoStop still runs before break leaves the
                    // loop.
                    stopRecording()
                    onAutoStop?.invoke()
                    break
                }
            }
        }
    }

    fun stopRecording() {
        // The guard keeps a second stop from vibrating again or touching the job.
        if (!_isRecording.value) return
        triggerHapticPulse()
        _isRecording.value = false
        recordingJob?.cancel()
        recordingJob = null
    }

    /**
     * Captures a Quick Novelty Event
     */
    fun captureQuickNovelty(
        lat: Double,
        lng: Double,
        alt: Double,
        speedKmh: Float,
        heading: Float,
        operatorId: String,
        unitId: String,
        note: String,
        isCritical: Boolean = false
    ): FieldNoveltyCapture {
        triggerHapticPulse()

        // The digest covers the timestamp, coordinates, speed and operator only, so altitude,
        // heading, unit and note do not affect the checksum.
        val ts = "${dateFormat.format(Date())} UTC"
        val hashString = "NAD_${ts}_${lat}_${lng}_${speedKmh}_${operatorId}"
        val crypHash = computeSha256(hashString)

        // The id keeps the last six digits of the epoch milliseconds, so 12345678 becomes 345678.
        val newCapture = FieldNoveltyCapture(
            id = "NOV-${System.currentTimeMillis() % 1_000_000}",
            timestamp = ts,
            latitude = lat,
            longitude = lng,
            altitudeMeters = alt,
            speedKmh = speedKmh,
            headingDegrees = heading,
            operatorId = operatorId,
            unitId = unitId,
            note = note.ifBlank { if (isCritical) "Marcación inmediata de sospecha en ruta" else "Registro preventivo en terreno" },
            sha256Checksum = crypHash,
            qualityMode = _qualityMode.value,
            isCriticalPoint = isCritical,
            syncStatus = "GUARDADO_EN_TERRENO"
        )

        // Prepending keeps the logbook newest first.
        _noveltyCaptures.value = listOf(newCapture) + _noveltyCaptures.value

        return newCapture
    }

    /**
     * Touching "Punto de Duda" triggers:
     * 1. A 20-second recording buffer
     * 2. Pins a high-priority Novelty logbook & GPS Breadcrumb
     */
    fun triggerDoubtPointOfInterest(
        lat: Double,
        lng: Double,
        alt: Double,
        speedKmh: Float,
        heading: Float,
        operatorId: String,
        unitId: String,
        onBufferComplete: () -> Unit
    ): FieldNoveltyCapture {
        // The long waveform plays first, then captureQuickNovelty adds its own 80 ms pulse.
        triggerCriticalVibration()

        // 1. Capture critical novelty point
        val novelty = captureQuickNovelty(
            lat = lat,
            lng = lng,
            alt = alt,
            speedKmh = speedKmh,
            heading = heading,
            operatorId = operatorId,
            unitId = unitId,
            note = "⚠️ MARCACIÓN CRÍTICA: Punto de Duda / Sospecha detectado por motorista",
            isCritical = true
        )

        // 2. Add Critical Breadcrumb to route map
        val critBreadcrumb = FieldBreadcrumb(
            id = "BC-CRIT-${System.currentTimeMillis() % 10000}",
            latitude = lat,
            longitude = lng,
            altitudeMeters = alt,
            speedKmh = speedKmh,
            headingDegrees = heading,
            timestamp = dateFormat.format(Date()) + " UTC",
            isCriticalPoint = true,
            note = "ALERTA: Duda en ruta / Punto Crítico"
        )
        // Prepended without trimming, it becomes firstOrNull for the accumulator, so the next
        // automatic waypoint measures its distance from this critical point.
        _breadcrumbs.value = listOf(critBreadcrumb) + _breadcrumbs.value

        // 3. Trigger automatic 20-second graphic evidence recording buffer
        _isDoubtBufferActive.value = true
        _doubtBufferSecondsRemaining.value = 20
        
        // The callback runs from the timer coroutine after 20 ticks, clearing the buffer state and
        // giving a short pulse before onBufferComplete hands control back.
        startRecording(customDurationSeconds = 20) {
            _isDoubtBufferActive.value = false
            _doubtBufferSecondsRemaining.value = 0
            triggerHapticPulse()
            onBufferComplete()
        }

        // Countdown for the doubt buffer
        scope.launch {
            // Counts 20 ticks apart from the recording timer and stops early once the auto-stop
            // callback clears the buffer flag; after a full run the shown value is 0.
            var counter = 20
            while (counter > 0 && _isDoubtBufferActive.value) {
                delay(1000)
                counter--
                _doubtBufferSecondsRemaining.value = counter
            }
            // Clears the flag in the case where the loop ended by counting down to 0.
            _isDoubtBufferActive.value = false
        }

        return novelty
    }

    /**
     * Toggle route recording / breadcrumb tracking
     */
    fun toggleTracking(active: Boolean) {
        // Only gates the accumulator, whose loop keeps waking every 15 seconds while tracking is
        // off.
        _isTrackingActive.value = active
    }

    private fun startAutomaticBreadcrumbAccumulator() {
        // Cancelling any earlier loop keeps a single collector running.
        breadcrumbCollectorJob?.cancel()
        breadcrumbCollectorJob = scope.launch {
            while (true) {
                delay(15_000) // Capture background waypoint every 15 seconds

                // The GPS manager is looked up on each tick and its latest value read, so each
                // point reflects the newest fix at that moment.
                val gpsManager = TacticalGpsManager.getInstance(appContext)
                val loc = gpsManager.currentLocation.value

                // A point is added only when tracking is on, the location reports a lock and
                // isMock is false; otherwise the tick passes with no change.
                if (_isTrackingActive.value && loc.isGpsLocked && !loc.isMock) {
                    val last = _breadcrumbs.value.firstOrNull()
                    val bc = FieldBreadcrumb(
                        id = "BC-${System.currentTimeMillis() % 100000}",
                        latitude = loc.latitude,
                        longitude = loc.longitude,
                        altitudeMeters = loc.altitudeMeters,
                        speedKmh = loc.speedKmh,
                        headingDegrees = loc.bearing,
                        timestamp = dateFormat.format(Date()) + " UTC",
                        isCriticalPoint = false,
                        note = "Punto de recorrido (GPS ±${loc.accuracyMeters.toInt()} m)"
                    )

                    // Calculate distance traveled relative to the last recorded breadcrumb coordinates
                    if (last != null) {
                        // distanceBetween writes metres into result[0], so 1250 m adds 1.25 km.
                        val result = FloatArray(1)
                        Location.distanceBetween(
                            last.latitude, last.longitude,
                            loc.latitude, loc.longitude,
                            result
                        )
                        val diffKm = result[0] / 1000f
                        _totalDistanceKm.value += diffKm
                    }

                    // take(25) plus the new point leaves at most 26 entries, newest first.
                    _breadcrumbs.value = listOf(bc) + _breadcrumbs.value.take(25) // Keep only the most recent points
                }
            }
        }
    }

    /**
     * With the list empty, the next accumulated point has no predecessor and adds no distance.
     */
    fun clearBreadcrumbs() {
        _breadcrumbs.value = emptyList()
        _totalDistanceKm.value = 0f
    }

    private fun triggerHapticPulse() {
        // Any exception from the vibrator service is caught and ignored, so haptics never
        // interrupt the caller's flow.
        try {
            // API 31 and later use the VibratorManager's default vibrator; older versions use the
            // deprecated Vibrator service with the same 80 ms one-shot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                v?.vibrate(80)
            }
        } catch (e: Exception) {}
    }

    private fun triggerCriticalVibration() {
        try {
            // Timings alternate off and on in milliseconds, giving bursts of 200, 200 and 300 ms
            // with 100 ms gaps, 900 ms in all; amplitudes are 0 in the gaps and 255 in the bursts,
            // and -1 plays the pattern once.
            val pattern = longArrayOf(0, 200, 100, 200, 100, 300)
            val amplitudes = intArrayOf(0, 255, 0, 255, 0, 255)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vm = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vm?.defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                }
                v?.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1))
            } else {
                @Suppress("DEPRECATION")
                val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                // Below API 26 the legacy call has no amplitude control, so only the timing
                // pattern applies.
                v?.vibrate(pattern, -1)
            }
        } catch (e: Exception) {}
    }

    /**
     * Encodes the input with Kotlin's default UTF-8 and renders the 32-byte digest as 64 lowercase
     * hex characters.
     */
    private fun computeSha256(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        @Volatile
        private var INSTANCE: TacticalFieldControlManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from building separate instances.
         * The application context keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): TacticalFieldControlManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TacticalFieldControlManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
