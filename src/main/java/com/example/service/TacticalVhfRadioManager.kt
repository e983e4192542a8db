package com.example.service

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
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
 * TacticalVhfRadioManager - Singleton that simulates the VHF handset.
 *
 * Keeps the tuned channel, push-to-talk, the channels muted by supervision, global radio silence,
 * the SOC voice broadcast and inbound traffic. No radio hardware is driven: the VU meter follows a
 * simulated audio level while the radio transmits or receives, and every transmission lands at the
 * head of the history.
 */
class TacticalVhfRadioManager private constructor() {

    companion object {
        private const val TAG = "TacticalVhfRadio"

        // The SOC broadcast goes out on its own emergency channel, outside the tunable list.
        private const val BROADCAST_CHANNEL_ID = "CH-99"
        private const val BROADCAST_CHANNEL_NAME = "CH-99: Difusión Global SOS"

        @Volatile
        private var INSTANCE: TacticalVhfRadioManager? = null

        /**
         * Takes a context like the other managers; the simulated radio needs no system service.
         */
        fun getInstance(context: Context): TacticalVhfRadioManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TacticalVhfRadioManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * VU meter and receive timers run on the main thread; SupervisorJob keeps one failed timer
     * from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    // Seed channel plan of the site
    val availableChannels: List<VhfChannel> = listOf(
        VhfChannel("CH-01", "VHF-TAC-01", "CH-01: Accesos y Garitas", "156.050", "Garitas Norte/Sur, control de visitas y barreras", activeUnitsCount = 6),
        VhfChannel("CH-02", "VHF-TAC-02", "CH-02: Patrulla Perimetral", "156.300", "Rondines a pie y motoristas del perímetro", activeUnitsCount = 5),
        VhfChannel("CH-03", "VHF-TAC-03", "CH-03: Supervisión / SOC", "156.550", "Enlace de supervisores con la central de monitoreo", activeUnitsCount = 3),
        VhfChannel("CH-04", "VHF-TAC-04", "CH-04: Custodia VIP / Convoy", "156.800", "Canal prioritario de custodia y convoy en ruta", activeUnitsCount = 4),
        VhfChannel("CH-05", "VHF-TAC-05", "CH-05: Contingencia Cifrada", "156.950", "Enlace cifrado exclusivo para protocolos de contingencia", activeUnitsCount = 2)
    )

    private val _currentChannel = MutableStateFlow(availableChannels.first())
    val currentChannel: StateFlow<VhfChannel> = _currentChannel.asStateFlow()

    private val _isTransmitting = MutableStateFlow(false)
    val isTransmitting: StateFlow<Boolean> = _isTransmitting.asStateFlow()

    private val _isReceiving = MutableStateFlow(false)
    val isReceiving: StateFlow<Boolean> = _isReceiving.asStateFlow()

    // Audio level from 0 (silent) to 1
    private val _vuMeterLevel = MutableStateFlow(0f)
    val vuMeterLevel: StateFlow<Float> = _vuMeterLevel.asStateFlow()

    private val _mutedChannelIds = MutableStateFlow<Set<String>>(emptySet())
    val mutedChannelIds: StateFlow<Set<String>> = _mutedChannelIds.asStateFlow()

    // True while the tuned channel is in the muted set
    private val _isChannelMuted = MutableStateFlow(false)
    val isChannelMuted: StateFlow<Boolean> = _isChannelMuted.asStateFlow()

    private val _isGlobalRadioSilence = MutableStateFlow(false)
    val isGlobalRadioSilence: StateFlow<Boolean> = _isGlobalRadioSilence.asStateFlow()

    // Newest transmission first
    private val _transmissionHistory = MutableStateFlow<List<VhfTransmission>>(emptyList())
    val transmissionHistory: StateFlow<List<VhfTransmission>> = _transmissionHistory.asStateFlow()

    private var pttChannel: VhfChannel? = null
    private var pttStartedAtMs = 0L
    private var transmissionCounter = 0
    private var audioMeterJob: Job? = null
    private var receiveJob: Job? = null

    fun selectChannel(channel: VhfChannel) {
        _currentChannel.value = channel
        _isChannelMuted.value = channel.id in _mutedChannelIds.value
    }

    /**
     * An id that is not in the channel plan leaves the radio where it is.
     */
    fun selectChannelById(channelId: String) {
        availableChannels.firstOrNull { it.id == channelId }?.let { selectChannel(it) }
    }

    /**
     * Keys the radio on the tuned channel. Nothing happens while it is already keyed, under global
     * radio silence or on a channel muted by supervision.
     */
    fun startPttTransmission(senderName: String, senderId: String) {
        if (_isTransmitting.value || _isGlobalRadioSilence.value || _isChannelMuted.value) return

        pttChannel = _currentChannel.value
        pttStartedAtMs = SystemClock.elapsedRealtime()
        _isTransmitting.value = true
        startAudioMeter()
        Log.i(TAG, "PTT abierto por $senderName ($senderId) en ${_currentChannel.value.id}")
    }

    /**
     * Releases the key and records the transmission on the channel it was keyed on, lasting at
     * least one second. A release with nothing keyed (e.g. a press refused under silence) records
     * nothing.
     */
    fun stopPttTransmission(senderName: String, senderId: String, senderRole: String, customTranscript: String?) {
        if (!_isTransmitting.value) return
        val channel = pttChannel ?: _currentChannel.value
        val seconds = ((SystemClock.elapsedRealtime() - pttStartedAtMs) / 1000L).toInt().coerceAtLeast(1)

        _isTransmitting.value = false
        pttChannel = null
        if (!_isReceiving.value) stopAudioMeter()

        addToHistory(
            VhfTransmission(
                transmissionId = nextTransmissionId(),
                channelId = channel.id,
                channelName = channel.name,
                senderId = senderId,
                senderName = senderName,
                senderRole = senderRole,
                timestamp = timeFormat.format(Date()),
                durationSeconds = seconds,
                transcript = customTranscript ?: ""
            )
        )
    }

    fun toggleMuteChannel(channelId: String) {
        val muted = _mutedChannelIds.value
        _mutedChannelIds.value = if (channelId in muted) muted - channelId else muted + channelId
        _isChannelMuted.value = _currentChannel.value.id in _mutedChannelIds.value
    }

    fun setGlobalRadioSilence(enable: Boolean) {
        _isGlobalRadioSilence.value = enable
    }

    /**
     * The SOC voice alert reaches every radio: it is heard through channel mutes and global radio
     * silence (ROJO LOCKDOWN imposes silence and broadcasts right after).
     */
    fun broadcastGlobalAlertVoice(alertMessage: String, authorName: String) {
        val seconds = speechSeconds(alertMessage)
        addToHistory(
            VhfTransmission(
                transmissionId = nextTransmissionId(),
                channelId = BROADCAST_CHANNEL_ID,
                channelName = BROADCAST_CHANNEL_NAME,
                senderId = "SOC-CENTRAL",
                senderName = authorName,
                senderRole = "Difusión Global",
                timestamp = timeFormat.format(Date()),
                durationSeconds = seconds,
                transcript = alertMessage,
                priority = "ALERTA_GLOBAL"
            )
        )
        startReceiving(seconds)
    }

    /**
     * Simulates a call coming in from another radio. Traffic on an unknown or muted channel, or
     * under global radio silence, is never heard and not recorded; traffic on another channel is
     * recorded without opening the receiver.
     */
    fun simulateInboundTransmission(senderName: String, senderRole: String, senderId: String, transcript: String, channelId: String) {
        val channel = availableChannels.firstOrNull { it.id == channelId } ?: return
        if (_isGlobalRadioSilence.value || channelId in _mutedChannelIds.value) return

        val seconds = speechSeconds(transcript)
        addToHistory(
            VhfTransmission(
                transmissionId = nextTransmissionId(),
                channelId = channel.id,
                channelName = channel.name,
                senderId = senderId,
                senderName = senderName,
                senderRole = senderRole,
                timestamp = timeFormat.format(Date()),
                durationSeconds = seconds,
                transcript = transcript
            )
        )
        if (channel.id == _currentChannel.value.id) startReceiving(seconds)
    }

    private fun addToHistory(transmission: VhfTransmission) {
        _transmissionHistory.value = listOf(transmission) + _transmissionHistory.value
    }

    private fun nextTransmissionId(): String {
        transmissionCounter++
        return "TX-${System.currentTimeMillis() % 100000}-$transmissionCounter"
    }

    /**
     * Speaking time at about 2.5 words per second, never under two seconds.
     */
    private fun speechSeconds(text: String): Int {
        val words = text.split(Regex("\\s+")).count { it.isNotBlank() }
        return maxOf(2, Math.ceil(words / 2.5).toInt())
    }

    private fun startReceiving(seconds: Int) {
        receiveJob?.cancel()
        _isReceiving.value = true
        startAudioMeter()
        receiveJob = scope.launch {
            delay(seconds * 1000L)
            _isReceiving.value = false
            if (!_isTransmitting.value) stopAudioMeter()
        }
    }

    private fun startAudioMeter() {
        audioMeterJob?.cancel()
        audioMeterJob = scope.launch {
            while (isActive) {
                // Voice peaks between 35% and 95% of the scale
                _vuMeterLevel.value = 0.35f + Random.nextFloat() * 0.6f
                delay(120)
            }
        }
    }

    private fun stopAudioMeter() {
        audioMeterJob?.cancel()
        audioMeterJob = null
        _vuMeterLevel.value = 0f
    }
}
