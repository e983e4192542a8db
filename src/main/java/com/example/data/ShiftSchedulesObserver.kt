/*
 * Pipes every schedule list from the DAO flow into the repository; observe suspends while the flow
 * keeps emitting.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

class ShiftSchedulesObserver(
    private val database: TacticalSecurityDatabase,
    private val repository: TacticalSecurityRepository
) {
    suspend fun observe() {
        database.shiftScheduleDao()
            .getAllSchedules()
            .collect(ShiftSchedulesCollector(repository))
    }
}
