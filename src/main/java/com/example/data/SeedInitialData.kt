/*
 * Fills each local table with the repository's starter records, but only tables that are currently
 * empty, so calling it again adds no duplicates. Each table is checked and seeded on its own, one
 * after another, and each check reads a single snapshot of that table's rows.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import kotlinx.coroutines.flow.first

/**
 * Must run in a coroutine, since every check suspends until the table's flow emits once.
 */
suspend fun seedInitialData(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) = with(repository) {
    // first() takes the current rows and stops collecting, so a table holding any rows at all is
    // left untouched.
    if (db.patrolLogDao().getAllPatrolLogs().first().isEmpty()) {
        db.patrolLogDao().insertAll(repository.initialPatrolLogs.map { it.toEntity() })
    }
    if (db.accessRecordDao().getAllAccessRecords().first().isEmpty()) {
        db.accessRecordDao().insertAll(repository.initialAccessLedger.map { it.toEntity() })
    }
    if (db.panicStatusDao().getAllPanicAlerts().first().isEmpty()) {
        db.panicStatusDao().insertAll(repository.initialPanicAlerts.map { it.toEntity() })
    }
    
    // Seed extended Tactical and Operational data
    if (db.securityGuardDao().getAllGuards().first().isEmpty()) {
        db.securityGuardDao().insertAll(repository.initialGuards.map { it.toEntity() })
    }
    if (db.securityPostDao().getAllPosts().first().isEmpty()) {
        db.securityPostDao().insertAll(repository.initialPosts.map { it.toEntity() })
    }
    if (db.shiftScheduleDao().getAllSchedules().first().isEmpty()) {
        db.shiftScheduleDao().insertAll(repository.initialSchedules.map { it.toEntity() })
    }
    if (db.extendedAccessDao().getAllAccessRecords().first().isEmpty()) {
        db.extendedAccessDao().insertAll(repository.initialExtendedAccess.map { it.toEntity() })
    }
    if (db.guardHandoverDao().getAllHandovers().first().isEmpty()) {
        // Handovers are inserted one call per record rather than in one batch.
        repository.initialHandovers.forEach { db.guardHandoverDao().insertHandover(it.toEntity()) }
    }
    if (db.supervisorInspectionDao().getAllInspections().first().isEmpty()) {
        repository.initialInspections.forEach { db.supervisorInspectionDao().insertInspection(it.toEntity()) }
    }
}
