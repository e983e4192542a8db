/*
 * Converts each emitted post entity list to domain objects and publishes it in the repository.
 */
package com.example.data

import com.example.data.local.SecurityPostEntity
import kotlinx.coroutines.flow.FlowCollector

class SecurityPostsCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<SecurityPostEntity>> {
    override suspend fun emit(value: List<SecurityPostEntity>) {
        // Empty emissions are skipped, so the last non-empty list stays published.
        if (value.isNotEmpty()) {
            repository._securityPosts.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
