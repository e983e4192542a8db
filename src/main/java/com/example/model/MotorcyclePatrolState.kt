/*
 * Holds one immutable snapshot of a patrol motorcycle's vehicle telemetry, rider, patrol target
 * and signalling flags; because every property has a default, a no-argument constructor call
 * yields a complete sample state.
 */
package com.example.model

/**
 * Equality and copy() cover all sixteen properties together.
 */
data class MotorcyclePatrolState(
    val motorcycleId: String = "MOTO-PATROL-02",
    val model: String = "Honda Tornado 250cc Táctica",
    val riderName: String = "Sgto. M. Ibarra (NAD-M-44)",
    val speedKmh: Float = 34.0f,
    val odometerKm: Float = 48.6f,
    val fuelLevelPct: Int = 82,
    val batteryVoltage: Float = 13.8f,
    val isSirenActive: Boolean = false,
    val isHeadlightFlashing: Boolean = false,
    val patrolStatus: String = "EN_RONDA_PERIMETRAL",
    val targetLot: String = "Lote 142 (Calle Los Robles)",
    val fenceSensorStatus: String = "NORMAL_SIN_CORTE",
    val lastCheckLot: String = "Lote 88",
    val helmetPttActive: Boolean = false,
    val currentSector: String = "Perímetro Oeste - Alambrado Olímpico",
    val isEmergencyStrobe: Boolean = false
)
