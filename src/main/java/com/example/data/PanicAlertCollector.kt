/*
 * Maps every emitted panic alert list to domain objects and replaces the repository's alerts, so
 * an empty list clears them.
 */
package com.example.data

import com.example.data.local.PanicAlertEntity
import kotlinx.coroutines.flow.FlowCollector

internal class PanicAlertCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<PanicAlertEntity>> {
    override suspend fun emit(value: List<PanicAlertEntity>) {
        repository._panicAlerts.value = with(repository) { value.map { it.toDomain() } }
    }
}
