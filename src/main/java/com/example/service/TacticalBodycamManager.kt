/*
 * Tracks one bodycam procedure at a time in a state flow. startProcedure fills that state and
 * launches a once-per-second coroutine that advances the duration, the storage estimate, a SHA-256
 * stamp and the offline chunk count; stopProcedure cancels it, packs the state into an evidence
 * record and prepends that record to the records flow. setNetworkCoverage, setProcedureType and
 * toggleVestLockScreen edit the same state between ticks, and the timer copies whatever they wrote
 * on its next tick. The procedureStreaming field carries the start-time flag decision into later
 * coverage changes, and a foreground service is started, refreshed every five ticks, then stopped.
 */
package com.example.service

import android.content.Context
import com.example.model.BodycamEvidenceRecord
import com.example.model.NetworkSignalStatus
import com.example.model.TacticalBodycamState
import com.example.model.TacticalFeatureFlags
import com.example.model.TacticalProcedureType
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * TacticalBodycamManager - Singleton that tracks bodycam procedure recording state.
 *
 * Keeps the recording timer, offline chunk buffering, SHA-256 evidence stamps
 * and the list of archived evidence records.
 */
class TacticalBodycamManager private constructor(private val appContext: Context) {

    companion object {
        /**
         * Volatile lets a thread that skips the lock still see an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: TacticalBodycamManager? = null

        /**
         * Double-checked locking builds at most one instance, and it keeps the application context
         * rather than the caller's context.
         */
        fun getInstance(context: Context): TacticalBodycamManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TacticalBodycamManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, and Main runs the
     * timer's state writes on the main thread.
     */
    private val managerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * At most one timer runs: startProcedure cancels any earlier job, and stopProcedure cancels it
     * and clears this field.
     */
    private var recordingTimerJob: Job? = null
    // Whether the flags allowed live streaming for the procedure running now.
    private var procedureStreaming = false

    /**
     * Every writer replaces the whole TacticalBodycamState via copy, so observers of bodycamState
     * always see a complete snapshot.
     */
    private val _bodycamState = MutableStateFlow(TacticalBodycamState())
    val bodycamState: StateFlow<TacticalBodycamState> = _bodycamState.asStateFlow()

    // Seed evidence records
    private val _evidenceRecords = MutableStateFlow<List<BodycamEvidenceRecord>>(
        listOf(
            BodycamEvidenceRecord(
                recordId = "EVID-BC-901",
                title = "PROCEDIMIENTO CONTROL VEHICULAR LOTE 88",
                procedureType = "CONTROL_VEHICULAR",
                startedAt = "2026-09-21 14:15:20 UTC",
                durationFormatted = "18m 42s",
                resolution = "1080p FHD @ 30fps (H.264 / AAC)",
                fileSizeMb = 448.5,
                sha256Checksum = "4a5e2f1c8b9d3e7a0f1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6e7f8a9b0c1d2e3f",
                operatorId = "NAD-G-9021",
                vehicleId = "MOTO-PATRULLA-01",
                gpsCoordinates = "-26.8241, -65.2226",
                syncStatus = "SUBIDO_AL_SOC"
            ),
            BodycamEvidenceRecord(
                recordId = "EVID-BC-902",
                title = "VERIFICACIÓN PERÍMETRO CERCO ESTE",
                procedureType = "PATRULLAJE_PREVENTIVO",
                startedAt = "2026-09-21 12:30:10 UTC",
                durationFormatted = "09m 15s",
                resolution = "1080p FHD @ 30fps (H.264 / AAC)",
                fileSizeMb = 222.0,
                sha256Checksum = "7b8c9d0e1f2a3b4c5d6e7f8a9b0c1d2e3f4a5e2f1c8b9d3e7a0f1b2c3d4e5f6a",
                operatorId = "NAD-G-9021",
                vehicleId = "MOTO-PATRULLA-01",
                gpsCoordinates = "-26.8255, -65.2238",
                syncStatus = "SUBIDO_AL_SOC"
            )
        )
    )
    /**
     * Newest first, because stopProcedure puts each finished record in front of the existing list.
     */
    val evidenceRecords: StateFlow<List<BodycamEvidenceRecord>> = _evidenceRecords.asStateFlow()

    /**
     * Pinned to UTC so that the " UTC" suffix added to each stamp matches the formatted time on
     * any device time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Starts a new forensic video-recording of the selected Tactical Procedure.
     */
    fun startProcedure(
        procedureType: TacticalProcedureType = TacticalProcedureType.PATRULLAJE_PREVENTIVO,
        featureFlags: TacticalFeatureFlags = TacticalFeatureFlags()
    ) {
        // A second start while a procedure runs returns here, before any vibration, so duration
        // and timer are not reset.
        if (_bodycamState.value.isProcedureActive) return

        // 1. Tactile Vibration Alert: [ON] - Binary Double-pulse
        executeHapticVibration(doublePulse = true)

        val startTimestamp = dateFormat.format(Date())
        // This start hash mixes the current millis with the procedure code; the first timer tick
        // replaces it with the rolling hash.
        val watermarkHash = computeSha256("NAD_BODYCAM_${System.currentTimeMillis()}_${procedureType.code}")

        val videoRes = if (featureFlags.isHighRes1080pRecording) "1080p FHD (1920x1080) @ 30fps" else "720p HD (1280x720) @ 30fps"
        val streaming = featureFlags.isBodycamStreamingEnabled
        // Kept so that setNetworkCoverage holds streaming off for this procedure even when
        // coverage comes back.
        procedureStreaming = streaming

        // Copying the current state keeps fields this call does not set, such as networkStatus,
        // operator, vehicle, GPS and the lock flag. The file id takes the millis modulo 100000, so
        // a clock ending in 12345 gives "EV-BC-12345".
        _bodycamState.value = _bodycamState.value.copy(
            isLocalRecording = true,
            isProcedureActive = true,
            isStreamingLive = streaming,
            procedureType = procedureType,
            procedureTitle = "PROCEDIMIENTO ${procedureType.title.uppercase()} - MOTO-01",
            durationSeconds = 0,
            videoResolution = videoRes,
            videoCodec = "H.264 / AVC Hardware Encoded",
            audioCodec = "AAC-LC 128 kbps (48.0 kHz)",
            streamingProtocol = if (streaming) "WebRTC Ultra-Low Latency (720p)" else "STREAMING DESHABILITADO POR SUPERVISIÓN",
            streamingBitrateKbps = if (streaming) 2650 else 0,
            streamingLatencyMs = if (streaming) 130 else 0,
            localStorageUsedMb = 0.0,
            bufferedOfflineChunks = 0,
            forensicFileHash = watermarkHash,
            evidenceFileId = "EV-BC-${System.currentTimeMillis() % 100000}",
            watermarkTimestamp = "$startTimestamp UTC"
        )

        // Start the foreground service
        TacticalForegroundService.start(
            context = appContext,
            title = "🔴 PROCEDIMIENTO TÁCTICO: ${procedureType.title}",
            detail = "Grabando evidencia 1080p FHD | GPS continuo"
        )

        // Launch duration incremental recorder timer (One tick per second)
        recordingTimerJob?.cancel()
        // The loop ends when the job is cancelled or when the state no longer reports an active
        // procedure.
        recordingTimerJob = managerScope.launch {
            while (isActive && _bodycamState.value.isProcedureActive) {
                // The delay comes first, so duration reads 1 only one second after start.
                delay(1000)
                val current = _bodycamState.value

                val newDuration = current.durationSeconds + 1
                // featureFlags is the value captured at start, so a flag change mid-procedure does
                // not alter this per-second estimate.
                val storageMbPerTick = if (featureFlags.isHighRes1080pRecording) 0.38 else 0.22
                val updatedLocalUsed = current.localStorageUsedMb + storageMbPerTick

                // Compute forensic stamp timestamp dynamically
                val updatedTimestamp = dateFormat.format(Date()) + " UTC"

                // SHA-256 rolling file hash progression
                val evidenceTracerHash = computeSha256("${current.evidenceFileId}_$newDuration")

                // One chunk is counted per offline second; setNetworkCoverage zeroes the count
                // once coverage returns.
                val bufferedChunks = if (current.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) {
                    current.bufferedOfflineChunks + 1
                } else {
                    current.bufferedOfflineChunks
                }

                // The storage value is cut to one decimal on each tick, so at 0.38 per tick it
                // goes 0.3, 0.6, 0.9, 1.2, which is an effective 0.3 MB per second.
                _bodycamState.value = current.copy(
                    durationSeconds = newDuration,
                    localStorageUsedMb = (updatedLocalUsed * 10.0).toInt() / 10.0,
                    forensicFileHash = evidenceTracerHash,
                    bufferedOfflineChunks = bufferedChunks,
                    watermarkTimestamp = updatedTimestamp
                )

                // Update service status every 5 seconds
                if (newDuration % 5 == 0) {
                    // Minutes are not wrapped into hours, so 3725 seconds shows as 62:05.
                    val m = newDuration / 60
                    val s = newDuration % 60
                    val timeString = String.format("%02d:%02d", m, s)

                    // This reads the state from before this tick's write, which carries the same
                    // streaming and network fields.
                    val streamMsg = if (current.isStreamingLive && current.networkStatus != NetworkSignalStatus.OFFLINE_SIN_COBERTURA) {
                        "STREAMING 720p SOC"
                    } else {
                        "BUFFER LOCAL OFFLINE"
                    }
                    // Called again every fifth tick with a fresh title. take(5) keeps "1080p" or
                    // "720p " from the resolution text.
                    TacticalForegroundService.start(
                        context = appContext,
                        title = "🔴 REC [${current.videoResolution.take(5)}] $timeString",
                        detail = "$streamMsg • Móvil ${_bodycamState.value.vehicleId} • Sello SHA-256 Activo"
                    )
                }
            }
        }
    }

    /**
     * Finalizes the current Tactical Procedure video recording and archives it as a custody record.
     */
    fun stopProcedure(): BodycamEvidenceRecord? {
        val current = _bodycamState.value
        // Returns null with no side effects when nothing is recording.
        if (!current.isProcedureActive) return null

        // Cancelling before the reset below stops a pending tick from writing the old active state
        // back over it.
        recordingTimerJob?.cancel()
        recordingTimerJob = null

        // 2. Tactile Vibration Alert: [OFF] - Single short pulse
        executeHapticVibration(doublePulse = false)

        // Stop widgets
        TacticalForegroundService.stop(appContext)

        // Calculate details string
        val m = current.durationSeconds / 60
        val s = current.durationSeconds % 60
        // For example, 125 seconds becomes "02m 05s".
        val finalTimeString = String.format("%02dm %02ds", m, s)

        // Any chunk buffered offline marks the record as queued locally, and the hash is the last
        // rolling value the timer wrote.
        val packedRecord = BodycamEvidenceRecord(
            recordId = current.evidenceFileId,
            title = current.procedureTitle,
            procedureType = current.procedureType.name,
            startedAt = current.watermarkTimestamp,
            durationFormatted = finalTimeString,
            resolution = current.videoResolution,
            fileSizeMb = current.localStorageUsedMb,
            sha256Checksum = current.forensicFileHash,
            operatorId = current.operatorId,
            vehicleId = current.vehicleId,
            // Locale.US keeps the decimal point, so the comma only separates the pair.
            gpsCoordinates = String.format(Locale.US, "%.4f, %.4f", current.currentGpsLat, current.currentGpsLng),
            syncStatus = if (current.bufferedOfflineChunks > 0) "ENCOLADO_LOCAL" else "SUBIDO_AL_SOC"
        )

        // Append to header of list
        _evidenceRecords.value = listOf(packedRecord) + _evidenceRecords.value

        // Reset active parameters
        _bodycamState.value = current.copy(
            isLocalRecording = false,
            isProcedureActive = false,
            isStreamingLive = false,
            durationSeconds = 0,
            isVestLockScreenActive = false
        )

        // The reset above leaves the hash, storage and file id in place until the next start
        // overwrites them; the returned record is the same one now at the head of the list.
        return packedRecord
    }

    /**
     * Toggles the vest lock-screen state.
     */
    fun toggleVestLockScreen(active: Boolean) {
        // A single short pulse plays whether the lock turns on or off.
        executeHapticVibration(doublePulse = false)
        // There is no check for an active procedure, so the lock flag can change at any time.
        _bodycamState.value = _bodycamState.value.copy(isVestLockScreenActive = active)
    }

    /**
     * Applies a network coverage status and its default bitrate/latency to the state.
     */
    fun setNetworkCoverage(status: NetworkSignalStatus) {
        val current = _bodycamState.value
        // Only OFFLINE_SIN_COBERTURA counts as offline; every other status reads as covered.
        val isOffline = status == NetworkSignalStatus.OFFLINE_SIN_COBERTURA

        // Automatic Feedback: Tactical warning vibration if connection is lost
        executeHapticVibration(doublePulse = isOffline)

        // A procedure started with streaming disabled by the flags stays off the air on any network.
        val noStream = isOffline || (current.isProcedureActive && !procedureStreaming)
        // For example, with a procedure started with streaming disabled and coverage returning,
        // noStream stays true and bitrate and latency stay 0. With no procedure active,
        // isStreamingLive is false, yet bitrate and latency still take the status defaults. Any
        // covered status zeroes the chunk count.
        _bodycamState.value = current.copy(
            isStreamingLive = !noStream && current.isProcedureActive,
            networkStatus = status,
            streamingBitrateKbps = if (noStream) 0 else status.defaultBitrateKbps,
            streamingLatencyMs = if (noStream) 0 else status.defaultLatencyMs,
            bufferedOfflineChunks = if (isOffline) current.bufferedOfflineChunks else 0
        )
    }

    /**
     * Changes the formal operational context/title of the recording in real-time.
     */
    fun setProcedureType(type: TacticalProcedureType) {
        val current = _bodycamState.value
        // No active check is made. Because the record takes its title at stop, the last type set
        // here is the one archived.
        _bodycamState.value = current.copy(
            procedureType = type,
            procedureTitle = "PROCEDIMIENTO ${type.title.uppercase()} - MOTO-01"
        )
    }

    /**
     * Plays a haptic pattern: a double pulse for tactical alerts, a single short pulse otherwise.
     */
    private fun executeHapticVibration(doublePulse: Boolean) {
        // Any exception is ignored, so a missing vibrator or a refused vibration never interrupts
        // start, stop or the network change.
        try {
            // API 31 and later reach the vibrator through VibratorManager; older levels use the
            // deprecated Vibrator service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val vibratorManager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? android.os.VibratorManager
                val vibrator = vibratorManager?.defaultVibrator

                if (doublePulse) {
                    // Waveform timings are 0 ms wait, 200 ms on, 100 ms off and 300 ms on; repeat
                    // index -1 plays it once.
                    val timings = longArrayOf(0, 200, 100, 300)
                    if (vibrator != null) {
                        vibrator.vibrate(android.os.VibrationEffect.createWaveform(timings, -1))
                    }
                } else {
                    // A single 150 ms pulse at the default amplitude.
                    vibrator?.vibrate(android.os.VibrationEffect.createOneShot(150, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
                }
            } else {
                val vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as? android.os.Vibrator

                @Suppress("DEPRECATION")
                if (doublePulse) {
                    val timings = longArrayOf(0, 200, 100, 300)
                    if (vibrator != null) {
                        // The same two-pulse pattern through the pre-31 API, played once.
                        vibrator.vibrate(timings, -1)
                    }
                } else {
                    if (vibrator != null) {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(150)
                    }
                }
            }
        } catch (e: Exception) {
            // Swallow tactile exception
        }
    }

    /**
     * Hashes the string's UTF-8 bytes and folds each byte into two lowercase hex characters, which
     * gives a 64-character result.
     */
    private fun computeSha256(input: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray())
            .fold("") { hex, byte -> hex + "%02x".format(byte) }
    }
}
