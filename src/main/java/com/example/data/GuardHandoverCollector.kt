/*
 * Converts emitted guard handover lists to domain objects for the repository; an empty emission is
 * ignored, so the previous list remains.
 */
package com.example.data

import com.example.data.local.GuardHandoverEntity
import kotlinx.coroutines.flow.FlowCollector

internal class GuardHandoverCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<GuardHandoverEntity>> {
    override suspend fun emit(value: List<GuardHandoverEntity>) {
        if (value.isNotEmpty()) {
            repository._guardHandovers.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
