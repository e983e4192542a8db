/*
 * Stores a duress alert entity, already built, through the panic status DAO's insertPanicAlert,
 * the same insert that dead-man alerts use.
 */
package com.example.data

import com.example.data.local.PanicAlertEntity
import com.example.data.local.TacticalSecurityDatabase

suspend fun insertDuressAlert(
        database: TacticalSecurityDatabase,
        duressEntity: PanicAlertEntity
    ) {
        database.panicStatusDao().insertPanicAlert(duressEntity)
    }
