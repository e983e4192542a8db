/*
 * Checks that the database reached through the application stores a patrol log and tracks its sync
 * state. It inserts one log, reads it back, and confirms the pending count drops to zero after
 * markAllSynced.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PatrolLogEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NadSecurityApplicationTest {

    @Test
    fun databaseOpensThroughTheApplicationAndKeepsARecord() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
        val dao = app.database.patrolLogDao()
        dao.insertPatrolLog(
            PatrolLogEntity(
                logId = "LOG-1", guardId = "G-7", checkpointCode = "CP-01", checkpointName = "Portón Norte",
                gpsLat = -26.82, gpsLng = -65.22, verifiedAt = "2026-12-16T10:00:00Z", tamperProofHash = "abc"
            )
        )
        val stored = dao.getAllPatrolLogs().first().single()
        assertEquals("Portón Norte", stored.checkpointName)
        // The entity is built without a sync status, yet it is stored as LOCAL_PENDING.
        assertEquals("LOCAL_PENDING", stored.syncStatus)
        assertEquals(1, dao.getPendingSyncCount().first())
        // This moves the pending count from 1 to 0.
        dao.markAllSynced()
        assertEquals(0, dao.getPendingSyncCount().first())
    }
}
