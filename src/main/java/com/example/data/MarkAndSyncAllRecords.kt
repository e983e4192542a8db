package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import kotlinx.coroutines.flow.first

// Función que marca todos los registros pendientes como SYNCED y los empuja al panel
internal suspend fun markAndSyncAllRecords(database: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    // Only patrol logs are marked SYNCED here, and the marking happens before any push below runs.
    database.patrolLogDao().markAllSynced()
    // Recuperar todos los registros para empujarlos al panel
    val logs = database.patrolLogDao().getAllPatrolLogs().first()
    logs.forEach { entity ->
        repository.cloudSyncRepository.syncPatrolLogToCloud(entity.copy(syncStatus = "SYNCED"))
    }
    // Panic alerts are pushed with their stored status unchanged.
    val alerts = database.panicStatusDao().getAllPanicAlerts().first()
    alerts.forEach { entity ->
        repository.cloudSyncRepository.syncPanicAlertToCloud(entity)
    }
}
