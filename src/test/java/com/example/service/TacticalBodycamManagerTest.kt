package com.example.service

import androidx.test.core.app.ApplicationProvider
import com.example.model.TacticalFeatureFlags
import com.example.model.TacticalProcedureType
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
        val state = bodycam.bodycamState.value
        assertTrue(state.isLocalRecording)
        assertEquals(0, state.streamingBitrateKbps)

        bodycam.toggleVestLockScreen(true)
        assertTrue(bodycam.bodycamState.value.isVestLockScreenActive)

        val record = bodycam.stopProcedure()!!
        assertEquals(state.evidenceFileId, record.recordId)
        assertEquals(record, bodycam.evidenceRecords.value.first())
        assertFalse(bodycam.bodycamState.value.isVestLockScreenActive)
        assertFalse(bodycam.bodycamState.value.isLocalRecording)
    }
}
