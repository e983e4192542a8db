/*
 * Collects the supervisor inspection DAO flow into the repository, suspending the caller while the
 * flow emits.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

internal suspend fun loadSupervisorInspections(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    db.supervisorInspectionDao().getAllInspections().collect(SupervisorInspectionCollector(repository))
}
