/*
 * Feeds the extended access DAO flow into its collector, suspending while emissions keep arriving.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

internal suspend fun loadExtendedAccessRecords(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    db.extendedAccessDao().getAllAccessRecords().collect(ExtendedAccessCollector(repository))
}
