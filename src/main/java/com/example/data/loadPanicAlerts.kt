/*
 * Streams the panic alert DAO flow into the repository, suspending the caller while it emits.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase

internal suspend fun loadPanicAlerts(db: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    db.panicStatusDao().getAllPanicAlerts().collect(PanicAlertCollector(repository))
}
