/*
 * Converts emitted extended access lists to domain objects for the repository; an empty emission
 * is ignored, so the previous list remains.
 */
package com.example.data

import com.example.data.local.ExtendedAccessEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ExtendedAccessCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<ExtendedAccessEntity>> {
    override suspend fun emit(value: List<ExtendedAccessEntity>) {
        if (value.isNotEmpty()) {
            repository._extendedAccessRecords.value = with(repository) { value.map { it.toDomain() } }
        }
    }
}
