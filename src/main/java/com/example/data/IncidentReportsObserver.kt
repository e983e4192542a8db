/*
 * Feeds each incident report list from the DAO flow into the repository; observe suspends while
 * that flow keeps emitting.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

class IncidentReportsObserver(
    private val database: TacticalSecurityDatabase,
    private val repository: TacticalSecurityRepository
) {
    suspend fun observe() {
        database.incidentReportDao()
            .getAllIncidentReports()
            .collect(IncidentReportsCollector(repository))
    }
}
