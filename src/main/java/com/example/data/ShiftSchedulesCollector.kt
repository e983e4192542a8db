/*
 * Converts each emitted schedule entity list to domain objects and publishes it in the repository.
 */
package com.example.data

import com.example.data.local.ShiftScheduleEntity
import kotlinx.coroutines.flow.FlowCollector

class ShiftSchedulesCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<ShiftScheduleEntity>> {
    override suspend fun emit(value: List<ShiftScheduleEntity>) {
        // Empty emissions are skipped, so the last non-empty list stays published.
        if (value.isNotEmpty()) {
            repository._shiftSchedules.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
