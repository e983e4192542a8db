/*
 * Feeds the guard handover DAO flow into its collector, suspending while emissions keep arriving.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

internal suspend fun loadGuardHandovers(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    db.guardHandoverDao().getAllHandovers().collect(GuardHandoverCollector(repository))
}
