/*
 * Converts an access ticket with toEntity and stores the result through the access record DAO, as
 * a suspend call.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.model.AccessTicket

suspend fun TacticalSecurityRepository.insertAccessRecord(database: TacticalSecurityDatabase, ticket: AccessTicket) {
        database.accessRecordDao().insertAccessRecord(ticket.toEntity())
    }
