package com.example.service

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * TacticalTelemetryService - process-wide battery and geofence telemetry of the guard's device.
 *
 * The battery is simulated: it reads full until a drop is simulated. The geofence state comes
 * from TacticalGeofenceManager, which the first geofence alert starts.
 */
object TacticalTelemetryService {

    // Below this level the battery is critical
    private const val CRITICAL_BATTERY_PCT = 15

    private val _currentBatteryLevel = MutableStateFlow(100)
    val currentBatteryLevel: StateFlow<Int> = _currentBatteryLevel.asStateFlow()

    private val _isCriticalBatteryState = MutableStateFlow(false)
    val isCriticalBatteryState: StateFlow<Boolean> = _isCriticalBatteryState.asStateFlow()

    private val _isGeofenceBreachedState = MutableStateFlow(false)
    val isGeofenceBreachedState: StateFlow<Boolean> = _isGeofenceBreachedState.asStateFlow()

    /**
     * The battery drops to pct percent (kept within 0..100); under 15% it is critical.
     */
    fun triggerSimulatedBatteryDrop(context: Context, pct: Int) {
        val level = pct.coerceIn(0, 100)
        _currentBatteryLevel.value = level
        _isCriticalBatteryState.value = level < CRITICAL_BATTERY_PCT
    }

    /**
     * Drifting moves the tracked asset distanceMeters beyond the edge of the active safe zone, which
     * raises the breach (notification and panel sync come from the geofence manager); otherwise the
     * asset returns to the zone's center and the breach is resolved.
     */
    fun triggerGeofenceAlert(context: Context, isDrifting: Boolean, distanceMeters: Float) {
        val geofence = TacticalGeofenceManager.getInstance(context)
        if (isDrifting) {
            geofence.simulateDriftOutside(distanceMeters)
        } else {
            geofence.returnToSafeZoneCenter()
        }
        _isGeofenceBreachedState.value = geofence.isGeofenceBreached.value
    }
}
