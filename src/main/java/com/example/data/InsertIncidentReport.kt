/*
 * Maps an incident report to its entity with toEntity and stores it through the incident report
 * DAO, suspending until done.
 */
package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.model.IncidentReport

suspend fun TacticalSecurityRepository.insertIncidentReport(database: TacticalSecurityDatabase, report: IncidentReport) {
        database.incidentReportDao().insertIncidentReport(report.toEntity())
    }
