package com.example.data

import com.example.data.local.IncidentReportEntity
import kotlinx.coroutines.flow.FlowCollector

class IncidentReportsCollector(
    private val repository: TacticalSecurityRepository
) : FlowCollector<List<IncidentReportEntity>> {
    override suspend fun emit(value: List<IncidentReportEntity>) {
        // An empty list is also published, which clears the reports.
        repository._incidentReports.value = with(repository) { value.map { it.toDomain() } }
    }
}
