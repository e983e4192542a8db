package com.example.data

import com.example.data.local.TacticalSecurityDatabase
import com.example.model.AccessRecordDetails
import com.example.model.GuardShiftHandover
import com.example.model.IncidentReport
import com.example.model.SecurityGuard
import com.example.model.SecurityPost
import com.example.model.SheetExportType
import com.example.model.ShiftSchedule
import com.example.model.SupervisorInspection
import com.example.model.TacticalOperator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date

class TacticalSecurityRepository(
    private val scope: CoroutineScope,
    private val database: TacticalSecurityDatabase?,
    private val apiService: TacticalSimulatedApiService
) {

    fun registerGuardHandover(
        postId: String, postName: String,
        outgoingGuardId: String, outgoingGuardName: String,
        incomingGuardId: String, incomingGuardName: String,
        handyStatus: String, keysDelivered: Boolean, flashlightDelivered: Boolean,
        armorVestDelivered: Boolean, pendingOrders: String
    ): GuardShiftHandover {
        val now = dateFormat.format(Date())
        // Every input to the hash is stored on the handover, including the same timestamp string,
        // so the seal can be recomputed from the record.
        val signature = computeSha256("HANDOVER_${postId}_${outgoingGuardId}_${incomingGuardId}_${now}")

        val handover = GuardShiftHandover(
            handoverId = "HND-${System.currentTimeMillis() % 100000}",
            postId = postId,
            postName = postName,
            outgoingGuardId = outgoingGuardId,
            outgoingGuardName = outgoingGuardName,
            incomingGuardId = incomingGuardId,
            incomingGuardName = incomingGuardName,
            timestamp = now,
            handyStatus = handyStatus,
            keysDelivered = keysDelivered,
            flashlightDelivered = flashlightDelivered,
            armorVestDelivered = armorVestDelivered,
            pendingOrders = pendingOrders,
            forensicSignatureHash = signature,
            status = "FIRMADO_CONFORME"
        )

        // The in-memory list is updated first, with the newest entry at the front. The database
        // write runs later on IO, so the caller gets the record back before it is stored. With a
        // null database the record exists only in memory.
        _guardHandovers.update { listOf(handover) + it }

        scope.launch(Dispatchers.IO) {
            database?.guardHandoverDao()?.insertHandover(handover.toEntity())
        }

        logForensicEvent(
            category = "SUPERVISION",
            title = "Pase de Guardia: $postName",
            details = "Relevo completado entre $outgoingGuardName y $incomingGuardName. Handy: $handyStatus. Criptosello: ${signature.take(12)}...",
            priority = false
        )

        return handover
    }

    fun submitSupervisorInspection(
        postId: String, postName: String,
        guardId: String, guardName: String,
        uniformRating: Int, vigilanceRating: Int, equipmentRating: Int, postCleanlinessRating: Int,
        observations: String, actionTaken: String
    ): SupervisorInspection {
        val now = dateFormat.format(Date())
        // The integer sum is divided by 4.0f so the average keeps its fraction; ratings 4, 3, 2, 3
        // give 3.0f, and 4, 4, 3, 2 give 3.25f.
        val avgScore = (uniformRating + vigilanceRating + equipmentRating + postCleanlinessRating) / 4.0f
        // The average goes into the hash through Float.toString ("3.25"), so recomputing this
        // signature must format it the same way.
        val signature = computeSha256("INSPECTION_${postId}_${guardId}_${avgScore}_${now}")

        val inspection = SupervisorInspection(
            inspectionId = "INSP-${System.currentTimeMillis() % 100000}",
            supervisorId = _operator.value.userId,
            supervisorName = _operator.value.fullName,
            postId = postId,
            postName = postName,
            guardId = guardId,
            guardName = guardName,
            timestamp = now,
            uniformRating = uniformRating,
            vigilanceRating = vigilanceRating,
            equipmentRating = equipmentRating,
            postCleanlinessRating = postCleanlinessRating,
            averageScore = avgScore,
            observation = observations,
            actionTaken = actionTaken,
            forensicSignatureHash = signature
        )

        _supervisorInspections.update { listOf(inspection) + it }

        // Update guard and post tracking metrics automatically
        _securityPosts.update { posts -> posts.map { if (it.postId == postId) it.copy(averageScore = avgScore) else it } }
        // Both metrics are overwritten with this single inspection's average, not combined with
        // earlier scores.
        _securityGuards.update { guards -> guards.map { if (it.guardId == guardId) it.copy(uniformScore = avgScore) else it } }

        scope.launch(Dispatchers.IO) {
            database?.supervisorInspectionDao()?.insertInspection(inspection.toEntity())
        }

        logForensicEvent(
            category = "AUDIT",
            title = "Acta de Inspección de Puesto: $postName",
            details = "Calificación general: ${String.format("%.1f", avgScore)}★. Guardia: $guardName. Medida: $actionTaken. Hash: ${signature.take(12)}...",
            priority = avgScore < 3.0f
        )

        // Only averages strictly below 3.0 raise the alert, so exactly 3.0 does not. The alert
        // logs its own event as well as the one above.
        if (avgScore < 3.0f) {
            triggerSupervisorAlert(
                "⚠️ ALERTA AUDITORÍA: PUNTUACIÓN BAJA",
                "Puesto ${postName} fiscalizado con ${String.format("%.1f", avgScore)}★ (Insuficiente). Se requiere intervención.",
                "HIGH"
            )
        }

        return inspection
    }

    fun triggerSupervisorAlert(title: String, details: String, priority: String) {
        val formattedAlert = "[${displayTimeFormat.format(Date())}] $title: $details"
        // The new alert is added in front of at most 20 older ones, so the list never holds more
        // than 21.
        _supervisorAlerts.update { listOf(formattedAlert) + it.take(20) }

        scope.launch(Dispatchers.IO) {
            apiService.sendSupervisorAlert(title, details, this@TacticalSecurityRepository, priority)
        }

        logForensicEvent(
            category = "SUPERVISION",
            title = title,
            details = details,
            priority = (priority == "CRITICAL" || priority == "HIGH")
        )
    }

    fun exportToGoogleSheetsCsv(type: SheetExportType): String {
        val builder = StringBuilder()

        // Each row must list its fields in the same order as its header. Empty source lists
        // produce only the header line.
        when (type) {
            SheetExportType.TURNOS_Y_FRANCOS -> {
                builder.append("ID_Turno,Legajo_Guardia,Nombre_Guardia,ID_Puesto,Nombre_Puesto,Fecha,Tipo_Turno,Horas_Esperadas,Estado_Asistencia,Hora_Ingreso,Hora_Egreso,Observaciones\n")
                // A null clock-in or clock-out becomes an empty field.
                _shiftSchedules.value.forEach { sched ->
                    builder.append("${sched.scheduleId},${sched.guardId},\"${sched.guardName}\",${sched.postId},\"${sched.postName}\",${sched.date},${sched.shiftType},${sched.hoursExpected},${sched.attendanceStatus},${sched.clockIn ?: ""},${sched.clockOut ?: ""},\"${sched.notes}\"\n")
                }
            }
            SheetExportType.ASISTENCIA_Y_HORAS -> {
                builder.append("Legajo,Nombre_Completo,DNI,Rol_Operativo,Puesto_Asignado,Turno_Actual,Estado_Servicio,Telefono,Puntaje_Auditoria,Canal_VHF\n")
                _securityGuards.value.forEach { guard ->
                    builder.append("${guard.guardId},\"${guard.fullName}\",${guard.dni},${guard.role.code},\"${guard.assignedPostName}\",\"${guard.currentShift}\",${guard.status},${guard.phone},${guard.uniformScore},${guard.radioChannel}\n")
                }
            }
            SheetExportType.LIBRO_NOVEDADES -> {
                builder.append("ID_Reporte,Fecha_Hora,Titulo,Severidad,Guardia_Autor,Canal_VHF,Hash_SHA256,Descripcion\n")
                _incidentReports.value.forEach { rep ->
                    builder.append("${rep.reportId},${rep.timestamp},\"${rep.title}\",${rep.severity},${rep.guardId},\"VHF-TAC-01\",${rep.forensicHash},\"${rep.description.replace("\"", "'")}\"\n")
                }
            }
            SheetExportType.REGISTRO_ACCESOS -> {
                builder.append("Ticket_ID,Categoria,DNI,Nombre_Persona,Lote_Destino,Autorizado_Por,Empresa,Patente,Tipo_Vehiculo,Doc_Retenido,Herramientas_Declaradas,Hora_Ingreso,Hora_Egreso,Estado_Actual,Garita\n")
                _extendedAccessRecords.value.forEach { rec ->
                    builder.append("${rec.ticketId},${rec.category.code},${rec.personDni},\"${rec.personName}\",${rec.targetLot},\"${rec.authorizedBy}\",\"${rec.company}\",${rec.vehiclePlate ?: ""},\"${rec.vehicleType}\",${if (rec.hasDocRetained) "SI" else "NO"},\"${rec.toolsDeclared}\",${rec.entryTimestamp},${rec.exitTimestamp ?: ""},${rec.status},\"${rec.gateName}\"\n")
                }
            }
        }
        return builder.toString()
    }

}
