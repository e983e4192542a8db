/*
 * Dispatches the tracked unit MOTO-PATROL-02 to a point near it, then advances the main looper in
 * two steps. The unit must switch to alarm response at once, show the 60 km/h pace partway, and
 * end exactly on the target. At the end it must be stopped with its emergency flag set, and the
 * selected unit must match its entry in trackedUnits.
 */
package com.example.service

import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TacticalFleetGpsManagerTest {

    @Test
    fun dispatchDrivesTheUnitToTheCoordinatesOnAlarmResponse() {
        val fleet = TacticalFleetGpsManager.getInstance(ApplicationProvider.getApplicationContext())
        // first throws if the unit isn't among the units tracked at start.
        val unit = fleet.trackedUnits.value.first { it.unitId == "MOTO-PATROL-02" }
        fleet.selectUnit(unit)
        // About 400 m north-east of the unit
        val lat = unit.latitude + 0.003
        val lng = unit.longitude + 0.002

        fleet.dispatchMotorcycleToCoordinates(unit.unitId, lat, lng, "Sector Perímetro Norte")
        val responding = fleet.selectedUnitForTracking.value!!
        assertEquals("RESPUESTA_ALARMA", responding.status)
        assertEquals("Sector Perímetro Norte", responding.assignedSector)

        // 60 km/h is about 16.7 m/s, so 10 s covers about 166 m, checked with 2 m of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val halfway = fleet.selectedUnitForTracking.value!!
        val gone = FloatArray(1)
        Location.distanceBetween(unit.latitude, unit.longitude, halfway.latitude, halfway.longitude, gone)
        assertEquals(166f, gone[0], 2f) // five 2-second ticks at 60 km/h
        assertEquals(60f, halfway.speedKmh)

        // The target is about 387 m away (333 m north, 198 m east at this latitude). About 221 m
        // remain, roughly 13 s at 60 km/h, so 30 s is enough to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val arrived = fleet.trackedUnits.value.first { it.unitId == unit.unitId }
        // A tolerance of 1e-9 means the unit lands on the target coordinates instead of stopping
        // near them.
        assertEquals(lat, arrived.latitude, 1e-9)
        assertEquals(lng, arrived.longitude, 1e-9)
        assertEquals(0f, arrived.speedKmh)
        assertTrue(arrived.isEmergencyActive)
        assertEquals(arrived, fleet.selectedUnitForTracking.value)
    }
}
