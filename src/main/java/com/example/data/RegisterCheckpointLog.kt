/*
 * Writes a checkpoint log entity, passed in already built, straight to the patrol log DAO.
 */
package com.example.data

import com.example.data.local.PatrolLogEntity
import com.example.data.local.TacticalSecurityDatabase

suspend fun registerCheckpointLog(
    database: TacticalSecurityDatabase,
    entity: PatrolLogEntity
) {
    database.patrolLogDao().insertPatrolLog(entity)
}
