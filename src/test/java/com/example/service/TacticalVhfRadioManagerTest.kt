/*
 * Checks the TacticalVhfRadioManager singleton's transmission history under push-to-talk, channel
 * mute and global radio silence. A keyed transmission is logged on the channel it started on, with
 * the looper time that passed as its duration. Traffic on a muted channel, or any traffic during
 * radio silence, must leave history unchanged. The global voice alert must still be logged first,
 * mark the radio as receiving, and clear that state after its own duration.
 */
package com.example.service

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TacticalVhfRadioManagerTest {

    /**
     * The manager is shared across tests, so each test undoes the mute or silence it sets before
     * it ends.
     */
    private val radio = TacticalVhfRadioManager.getInstance(ApplicationProvider.getApplicationContext())

    @Test
    fun pushToTalkLandsInHistoryOnTheKeyedChannel() {
        radio.selectChannelById("CH-02")
        radio.startPttTransmission("Sgt. Andrés Ruiz", "NAD-G-9021")
        assertTrue(radio.isTransmitting.value)
        // Three seconds of main-looper time become the transmission's durationSeconds of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Tuning away while keyed doesn't move the transmission off its channel
        radio.selectChannelById("CH-03")
        radio.stopPttTransmission("Sgt. Andrés Ruiz", "NAD-G-9021", "Motorista", "10-4 central, recibido conforme.")

        val tx = radio.transmissionHistory.value.first()
        assertFalse(radio.isTransmitting.value)
        assertEquals("CH-02", tx.channelId)
        assertEquals(3, tx.durationSeconds)
        assertEquals("10-4 central, recibido conforme.", tx.transcript)
        assertEquals("Motorista", tx.senderRole)
    }

    @Test
    fun mutedChannelAndRadioSilenceBlockTrafficButNotTheSocBroadcast() {
        radio.selectChannelById("CH-05")
        radio.toggleMuteChannel("CH-05")
        assertTrue(radio.isChannelMuted.value)
        radio.startPttTransmission("Oficial R. Vargas", "NAD-G-7")
        // Keying on a muted channel doesn't start a transmission.
        assertFalse(radio.isTransmitting.value)
        val before = radio.transmissionHistory.value.size
        radio.stopPttTransmission("Oficial R. Vargas", "NAD-G-7", "Guardia", "no sale")
        // Inbound traffic on the muted channel is dropped as well, so history keeps its size.
        radio.simulateInboundTransmission("Sgto. Ibarra", "Motorista", "NAD-M-44", "no se oye", "CH-05")
        assertEquals(before, radio.transmissionHistory.value.size)

        radio.toggleMuteChannel("CH-05")
        assertFalse(radio.isChannelMuted.value)
        radio.setGlobalRadioSilence(true)
        radio.simulateInboundTransmission("Sgto. Ibarra", "Motorista", "NAD-M-44", "tampoco", "CH-01")
        // Radio silence drops the CH-01 inbound message but not this broadcast, so history grows
        // by exactly one.
        radio.broadcastGlobalAlertVoice("CONDICIÓN ROJO LOCKDOWN ACTIVA", "SOC Central")
        radio.setGlobalRadioSilence(false)

        val history = radio.transmissionHistory.value
        assertEquals(before + 1, history.size)
        assertEquals("ALERTA_GLOBAL", history.first().priority)
        assertTrue(radio.isReceiving.value)
        // Idling for the broadcast's own durationSeconds ends reception and drops the meter level
        // to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(history.first().durationSeconds.toLong()))
        assertFalse(radio.isReceiving.value)
        assertEquals(0f, radio.vuMeterLevel.value)
    }
}
