/*
 * Hands a dead-man alert entity to the repository's cloudSyncRepository; this function writes
 * nothing to the local database.
 */
package com.example.data

import com.example.data.local.PanicAlertEntity

suspend fun TacticalSecurityRepository.syncDeadManAlert(deadManEntity: PanicAlertEntity) {
        cloudSyncRepository.syncPanicAlertToCloud(deadManEntity)
    }
