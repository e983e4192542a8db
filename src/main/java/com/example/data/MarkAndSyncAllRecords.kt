package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import kotlinx.coroutines.flow.first

// Función que reenvía al panel los registros pendientes y marca SYNCED solo los que el panel aceptó
internal suspend fun markAndSyncAllRecords(database: TacticalSecurityDatabase, repository: TacticalSecurityRepository) {
    // Only patrol logs carry a sync status; each pending one is marked SYNCED after the panel
    // accepted it, so a failed push stays pending for the next resend.
    val pendingLogs = database.patrolLogDao().getAllPatrolLogs().first().filter { it.syncStatus != "SYNCED" }
    var synced = 0
    pendingLogs.forEach { entity ->
        val sent = entity.copy(syncStatus = "SYNCED")
        if (repository.cloudSyncRepository.syncPatrolLogToCloud(sent).isSuccess) {
            registerCheckpointLog(database, sent)
            synced++
        }
    }
    // Panic alerts are pushed with their stored status unchanged.
    val alerts = database.panicStatusDao().getAllPanicAlerts().first()
    alerts.forEach { entity ->
        repository.cloudSyncRepository.syncPanicAlertToCloud(entity)
    }
    // With nothing accepted, no forensic event is logged.
    if (synced > 0) {
        repository.logForensicEvent(
            category = "SYSTEM",
            title = "REPLICACIÓN OFFLINE-TO-ONLINE EXITOSA",
            details = "Se sincronizaron $synced registros de ronda pendientes en caché de tablet hacia NAS S1-200-500K.",
            priority = false
        )
    }
}
