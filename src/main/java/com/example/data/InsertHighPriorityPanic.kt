package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.model.PanicAlert

// Insertar un pánico de prioridad alta
internal suspend fun insertHighPriorityPanic(database: TacticalSecurityDatabase, repository: TacticalSecurityRepository, newPanicAlert: PanicAlert) {
    // Capa local: inserción en SQLite Room
    database.panicStatusDao().insertPanicAlert(with(repository) { newPanicAlert.toEntity() })

}
