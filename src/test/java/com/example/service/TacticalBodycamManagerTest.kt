/*
 * Runs one procedure on the TacticalBodycamManager singleton: start with streaming turned off by
 * the feature flags, raise coverage, lock the vest screen, then stop. The flags must keep the
 * bitrate at zero and the recording off the air even on 5G coverage. Stopping must return a record
 * whose id is the evidence file id from the start. That record must be first in evidenceRecords,
 * and the lock and recording flags must be cleared.
 */
package com.example.service

import androidx.test.core.app.ApplicationProvider
import com.example.model.NetworkSignalStatus
import com.example.model.TacticalFeatureFlags
import com.example.model.TacticalProcedureType
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TacticalBodycamManagerTest {

    @Test
    fun procedureRecordsUnderTheFlagsAndArchivesItsEvidence() {
        val bodycam = TacticalBodycamManager.getInstance(ApplicationProvider.getApplicationContext())
        bodycam.startProcedure(TacticalProcedureType.PATRULLAJE_PREVENTIVO, TacticalFeatureFlags(isBodycamStreamingEnabled = false))
        // This snapshot is kept so its evidenceFileId can be matched against the id of the record
        // returned by stopProcedure.
        val state = bodycam.bodycamState.value
        assertTrue(state.isLocalRecording)
        assertEquals(0, state.streamingBitrateKbps)
        // Coverage coming back doesn't put a recording that the flags keep off the air on it.
        bodycam.setNetworkCoverage(NetworkSignalStatus.CELULAR_5G)
        assertFalse(bodycam.bodycamState.value.isStreamingLive)
        assertEquals(0, bodycam.bodycamState.value.streamingBitrateKbps)

        bodycam.toggleVestLockScreen(true)
        assertTrue(bodycam.bodycamState.value.isVestLockScreenActive)

        // A phone in Spanish writes decimal commas; the record's pair keeps decimal points.
        Locale.setDefault(Locale("es", "AR"))
        // finally restores the US locale even if stopProcedure throws, so later tests don't
        // inherit Spanish number formatting.
        val record = try { bodycam.stopProcedure()!! } finally { Locale.setDefault(Locale.US) }
        // The message argument prints the actual text on failure. The pattern expects two signed
        // numbers with four decimals each, joined by a comma and a space.
        assertTrue(record.gpsCoordinates, record.gpsCoordinates.matches(Regex("-?\\d+\\.\\d{4}, -?\\d+\\.\\d{4}")))
        assertEquals(state.evidenceFileId, record.recordId)
        assertEquals(record, bodycam.evidenceRecords.value.first())
        assertFalse(bodycam.bodycamState.value.isVestLockScreenActive)
        assertFalse(bodycam.bodycamState.value.isLocalRecording)
    }
}
