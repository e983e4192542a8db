package com.example.service

import android.content.Context
import android.location.Location
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * TacticalFleetGpsManager - Singleton that tracks the site's mobile units.
 *
 * The units' GPS is simulated: they hold their seed positions until dispatched, and a dispatched
 * unit drives to the given coordinates at response speed, one position report per tick.
 */
class TacticalFleetGpsManager private constructor() {

    companion object {
        // Garita Perímetro Norte 04, the gate that distanceToGateMeters is measured to
        private const val GATE_LAT = -26.8241
        private const val GATE_LNG = -65.2226

        private const val RESPONSE_SPEED_KMH = 60f
        private const val TICK_MS = 2000L

        @Volatile
        private var INSTANCE: TacticalFleetGpsManager? = null

        /**
         * Takes a context like the other managers; the simulated fleet needs no system service.
         */
        fun getInstance(context: Context): TacticalFleetGpsManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TacticalFleetGpsManager().also { INSTANCE = it }
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val dispatchJobs = mutableMapOf<String, Job>()

    // Seed fleet of the site
    private val _trackedUnits = MutableStateFlow(
        listOf(
            TrackedUnit("MOTO-PATRULLA-01", "MOTO-01", "MOTOCICLETA", "Sgt. Andrés Ruiz", -26.8236, -65.2219, 32f, 75f, 88, "VHF-TAC-02", "EN_RONDA", "Perímetro Norte", ""),
            TrackedUnit("MOTO-PATROL-02", "NAD-M-44", "MOTOCICLETA", "Sgto. M. Ibarra", -26.8262, -65.2258, 34f, 210f, 76, "VHF-TAC-02", "EN_RONDA", "Perímetro Oeste - Alambrado Olímpico", ""),
            TrackedUnit("CÁPSULA-VIP-CONVOY", "BRAVO-1", "CAMIONETA_BLINDADA", "Escolta Bravo-1 (Jefe Convoy)", -26.8280, -65.2150, 58f, 95f, 100, "VHF-TAC-04", "CUSTODIA_EN_RUTA", "Corredor Táctico Ruta 9", ""),
            TrackedUnit("RONDÍN-LOS-ALAMOS", "RONDÍN-3", "A_PIE", "Oficial R. Vargas", -26.8252, -65.2241, 4.5f, 140f, 64, "VHF-TAC-01", "EN_RONDA", "Barrio Los Álamos", "")
        ).map { withFreshReport(it) }
    )
    val trackedUnits: StateFlow<List<TrackedUnit>> = _trackedUnits.asStateFlow()

    private val _selectedUnitForTracking = MutableStateFlow<TrackedUnit?>(null)
    val selectedUnitForTracking: StateFlow<TrackedUnit?> = _selectedUnitForTracking.asStateFlow()

    fun selectUnit(unit: TrackedUnit) {
        _selectedUnitForTracking.value = _trackedUnits.value.firstOrNull { it.unitId == unit.unitId } ?: unit
    }

    /**
     * Sends the unit to the coordinates on alarm response: its status becomes RESPUESTA_ALARMA, its
     * sector the given one, and it drives there, stopping on arrival. A new dispatch of the same
     * unit replaces the previous one; an unknown unit id changes nothing.
     */
    fun dispatchMotorcycleToCoordinates(unitId: String, latitude: Double, longitude: Double, sector: String) {
        if (_trackedUnits.value.none { it.unitId == unitId }) return

        updateUnit(unitId) {
            it.copy(status = "RESPUESTA_ALARMA", assignedSector = sector, isEmergencyActive = true)
        }

        dispatchJobs[unitId]?.cancel()
        dispatchJobs[unitId] = scope.launch {
            val stepMeters = RESPONSE_SPEED_KMH / 3.6f * (TICK_MS / 1000f)
            while (true) {
                delay(TICK_MS)
                val unit = _trackedUnits.value.firstOrNull { it.unitId == unitId } ?: break
                // results[0] is the distance in meters, results[1] the initial bearing in degrees
                val results = FloatArray(2)
                Location.distanceBetween(unit.latitude, unit.longitude, latitude, longitude, results)
                if (results[0] <= stepMeters) {
                    updateUnit(unitId) { it.copy(latitude = latitude, longitude = longitude, speedKmh = 0f) }
                    break
                }
                val fraction = stepMeters / results[0]
                updateUnit(unitId) {
                    it.copy(
                        latitude = it.latitude + (latitude - it.latitude) * fraction,
                        longitude = it.longitude + (longitude - it.longitude) * fraction,
                        speedKmh = RESPONSE_SPEED_KMH,
                        headingDegrees = (results[1] + 360f) % 360f
                    )
                }
            }
            dispatchJobs.remove(unitId)
        }
    }

    /**
     * Applies a change to one unit and stamps it as a new position report; the selected unit
     * follows the update.
     */
    private fun updateUnit(unitId: String, change: (TrackedUnit) -> TrackedUnit) {
        _trackedUnits.value = _trackedUnits.value.map { if (it.unitId == unitId) withFreshReport(change(it)) else it }
        if (_selectedUnitForTracking.value?.unitId == unitId) {
            _selectedUnitForTracking.value = _trackedUnits.value.firstOrNull { it.unitId == unitId }
        }
    }

    private fun withFreshReport(unit: TrackedUnit): TrackedUnit {
        val results = FloatArray(1)
        Location.distanceBetween(unit.latitude, unit.longitude, GATE_LAT, GATE_LNG, results)
        return unit.copy(distanceToGateMeters = results[0], lastUpdateFormatted = timeFormat.format(Date()))
    }
}
