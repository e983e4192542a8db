/*
 * Copies each emitted pending-sync count straight into the repository's pending offline count.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class PendingOfflineCountCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        repository._pendingOfflineCount.value = value
    }
}
