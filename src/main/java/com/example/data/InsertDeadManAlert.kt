/*
 * Stores a dead-man alert entity, already built, through the panic status DAO's insertPanicAlert,
 * the same insert that duress alerts use.
 */
package com.example.data

import com.example.data.local.PanicAlertEntity
import com.example.data.local.TacticalSecurityDatabase

suspend fun insertDeadManAlert(
        database: TacticalSecurityDatabase,
        deadManEntity: PanicAlertEntity
    ) {
        database.panicStatusDao().insertPanicAlert(deadManEntity)
    }
