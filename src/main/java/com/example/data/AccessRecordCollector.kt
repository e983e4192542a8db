/*
 * Maps each emitted access record list to domain objects and stores it as the repository's ledger,
 * so an empty list clears it.
 */
package com.example.data

import com.example.data.local.AccessRecordEntity
import kotlinx.coroutines.flow.FlowCollector

internal class AccessRecordCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<AccessRecordEntity>> {
    override suspend fun emit(value: List<AccessRecordEntity>) {
        repository._accessLedger.value = with(repository) { value.map { it.toDomain() } }
    }
}
