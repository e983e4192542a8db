/*
 * Streams the patrol log DAO's pending sync count into the repository; observe suspends until that
 * flow completes or is cancelled.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

class PendingOfflineCountObserver(
    private val database: TacticalSecurityDatabase,
    private val repository: TacticalSecurityRepository
) {
    suspend fun observe() {
        database.patrolLogDao()
            .getPendingSyncCount()
            .collect(PendingOfflineCountCollector(repository))
    }
}
