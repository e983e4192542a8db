/*
 * Collects the access record DAO flow into the repository, suspending the caller while the flow
 * emits.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

internal suspend fun loadAccessRecords(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    db.accessRecordDao().getAllAccessRecords().collect(AccessRecordCollector(repository))
}
