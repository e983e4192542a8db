/*
 * Maps each emitted patrol log list to domain objects and replaces the repository's logs, so an
 * empty list clears them.
 */
package com.example.data

import com.example.data.local.PatrolLogEntity
import kotlinx.coroutines.flow.FlowCollector

internal class PatrolLogCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<PatrolLogEntity>> {
    override suspend fun emit(value: List<PatrolLogEntity>) {
        repository._patrolLogs.value = with(repository) { value.map { it.toDomain() } }
    }
}
