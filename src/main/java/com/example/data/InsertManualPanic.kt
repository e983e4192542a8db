/*
 * Writes an already built panic alert entity straight to the local panic status DAO, with no
 * conversion.
 */
package com.example.data

import com.example.data.local.PanicAlertEntity
import com.example.data.local.TacticalSecurityDatabase

internal suspend fun insertManualPanic(database: TacticalSecurityDatabase, alertEntity: PanicAlertEntity) {

    database.panicStatusDao().insertPanicAlert(alertEntity)
}
