/*
 * Converts emitted supervisor inspection lists to domain objects for the repository; an empty
 * emission is skipped and the previous inspections remain.
 */
package com.example.data

import com.example.data.local.SupervisorInspectionEntity
import kotlinx.coroutines.flow.FlowCollector

internal class SupervisorInspectionCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<SupervisorInspectionEntity>> {
    override suspend fun emit(value: List<SupervisorInspectionEntity>) {
        if (value.isNotEmpty()) {
            repository._supervisorInspections.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
