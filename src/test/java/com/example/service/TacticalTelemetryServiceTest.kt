/*
 * Drives TacticalTelemetryService's static trigger methods and checks the state flows they update.
 * A geofence drift must open an active breach in the TacticalGeofenceManager singleton. Returning
 * must resolve that same breach. A battery level below 15 must be flagged as critical.
 */
package com.example.service

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TacticalTelemetryServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun geofenceDriftRaisesABreachAndReturningResolvesIt() {
        val geofence = TacticalGeofenceManager.getInstance(context)
        // The geofence manager is a singleton, so its history may hold breaches from other tests.
        // Growth is checked relative to this count.
        val breaches = geofence.breachHistory.value.size

        TacticalTelemetryService.triggerGeofenceAlert(context, true, 320f)
        assertTrue(TacticalTelemetryService.isGeofenceBreachedState.value)
        val breach = geofence.activeBreachEvent.value!!
        assertEquals("ACTIVE_BREACH", breach.status)
        // Only a lower bound is checked, so the breach may report at least the 320 m passed in.
        assertTrue(breach.breachMeters >= 320f)
        assertEquals(breaches + 1, geofence.breachHistory.value.size)

        TacticalTelemetryService.triggerGeofenceAlert(context, false, 0f)
        assertFalse(TacticalTelemetryService.isGeofenceBreachedState.value)
        assertEquals("RESOLVED", geofence.activeBreachEvent.value!!.status)
        // Returning resolves the breach that was opened instead of creating a new one.
        assertEquals(breach.breachId, geofence.activeBreachEvent.value!!.breachId)
    }

    @Test
    fun batteryBelowFifteenPercentIsCritical() {
        // The threshold is strict: 15 is not critical and 14 is.
        TacticalTelemetryService.triggerSimulatedBatteryDrop(context, 15)
        assertFalse(TacticalTelemetryService.isCriticalBatteryState.value)
        TacticalTelemetryService.triggerSimulatedBatteryDrop(context, 14)
        assertEquals(14, TacticalTelemetryService.currentBatteryLevel.value)
        assertTrue(TacticalTelemetryService.isCriticalBatteryState.value)
        // Resets the level to 100 so the static battery state doesn't carry into other tests.
        TacticalTelemetryService.triggerSimulatedBatteryDrop(context, 100)
    }
}
