/*
 * Converts each emitted guard entity list to domain objects and publishes it in the repository.
 */
package com.example.data

import com.example.data.local.SecurityGuardEntity
import kotlinx.coroutines.flow.FlowCollector

class SecurityGuardsCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<SecurityGuardEntity>> {
    override suspend fun emit(value: List<SecurityGuardEntity>) {
        // Empty emissions are skipped, so the last non-empty list stays published.
        if (value.isNotEmpty()) {
            repository._securityGuards.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
