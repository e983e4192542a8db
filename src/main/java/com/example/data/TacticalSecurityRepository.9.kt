package com.example.data

import com.example.data.local.SecurityGuardEntity
import com.example.data.local.SecurityPostEntity
import com.example.data.local.ShiftScheduleEntity
import com.example.data.local.TacticalSecurityDatabase
import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.SecurityGuard
import com.example.model.SecurityPost
import com.example.model.SheetExportType
import com.example.model.SheetImportResult
import com.example.model.ShiftSchedule
import com.example.model.UserRole
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class TacticalSecurityRepository(
    private val database: TacticalSecurityDatabase? = null
) {
    /**
     * SupervisorJob keeps one failed insert from cancelling the scope for later imports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    private val _shiftSchedules = MutableStateFlow<List<ShiftSchedule>>(emptyList())

    private val _extendedAccessRecords = MutableStateFlow<List<AccessRecordDetails>>(emptyList())

    fun importFromGoogleSheetsCsv(type: SheetExportType, csvText: String): SheetImportResult {
        try {
            // Blank lines are dropped before the header check, so the first non-blank line is
            // always treated as the header and skipped.
            val lines = csvText.lines().filter { it.isNotBlank() }
            if (lines.size <= 1) {
                return SheetImportResult(false, 0, "El archivo o texto está vacío o sólo contiene encabezados.")
            }
            val dataLines = lines.drop(1)
            // Counts accepted rows only; also used as the suffix of generated ids.
            var index = 0

            when (type) {
                SheetExportType.TURNOS_Y_FRANCOS -> {
                    val schedules = mutableListOf<ShiftSchedule>()
                    dataLines.forEach { line ->
                        val cols = parseCsvLine(line)
                        // Rows with fewer than 7 columns are skipped without error and don't
                        // advance index.
                        if (cols.size >= 7) {
                            // A missing or empty id becomes SCH-<millis % 100000>-<index>; with
                            // millis ending in 12345, the third accepted row gets SCH-12345-2.
                            val sched = ShiftSchedule(
                                scheduleId = cols.getOrNull(0).takeIf { it?.isNotEmpty() == true } ?: "SCH-${System.currentTimeMillis() % 100000}-$index",
                                guardId = cols.getOrNull(1) ?: "",
                                guardName = cols.getOrNull(2) ?: "Guardia",
                                postId = cols.getOrNull(3) ?: "POST-01",
                                postName = cols.getOrNull(4) ?: "Puesto General",
                                date = cols.getOrNull(5) ?: "2026-09-20",
                                shiftType = cols.getOrNull(6) ?: "MAÑANA",
                                hoursExpected = cols.getOrNull(7)?.toIntOrNull() ?: 8,
                                attendanceStatus = cols.getOrNull(8) ?: "PROGRAMADO",
                                clockIn = cols.getOrNull(9).takeIf { it?.isNotBlank() == true },
                                clockOut = cols.getOrNull(10).takeIf { it?.isNotBlank() == true },
                                notes = cols.getOrNull(11) ?: "Importado de Google Sheets"
                            )
                            schedules.add(sched)
                            index++
                        }
                    }
                    if (schedules.isNotEmpty()) {
                        // Imported rows go before existing ones, and the flow is updated only
                        // after the whole loop, so a parse exception leaves it unchanged.
                        _shiftSchedules.update { curr -> schedules + curr }
                        // The insert runs in the background; the result returned below does not
                        // wait for it or reflect its failure.
                        scope.launch(Dispatchers.IO) {
                            // With no database, imported rows live only in memory.
                            database?.shiftScheduleDao()?.insertAll(schedules.map { it.toEntity() })
                        }
                    }
                }
                SheetExportType.REGISTRO_ACCESOS -> {
                    val accesses = mutableListOf<AccessRecordDetails>()
                    dataLines.forEach { line ->
                        val cols = parseCsvLine(line)
                        if (cols.size >= 5) {
                            // Any type other than DELIVERY, OBRA or SERVICIO, including an absent
                            // column, maps to VISITA_PROPIETARIO; the guard id is always
                            // NAD-IMP-<index>.
                            val access = AccessRecordDetails(
                                recordId = cols.getOrNull(0).takeIf { it?.isNotEmpty() == true } ?: "ACC-IMP-${System.currentTimeMillis() % 100000}-$index",
                                accessType = when (cols.getOrNull(1)?.uppercase(Locale.ROOT)) {
                                    "DELIVERY" -> AccessCategory.DELIVERY_CADETE
                                    "OBRA" -> AccessCategory.OBRA_CONSTRUCCION
                                    "SERVICIO" -> AccessCategory.MANTENIMIENTO_SERVICIO
                                    else -> AccessCategory.VISITA_PROPIETARIO
                                },
                                visitorDni = cols.getOrNull(2) ?: "00000000",
                                visitorName = cols.getOrNull(3) ?: "Visitante",
                                destinationLot = cols.getOrNull(4) ?: "Lote General",
                                destinationOwnerName = cols.getOrNull(5) ?: "Propietario",
                                companyName = cols.getOrNull(6) ?: "",
                                vehiclePlate = cols.getOrNull(7).takeIf { it?.isNotBlank() == true },
                                vehicleType = cols.getOrNull(8) ?: "Automóvil",
                                hasConstructionPermit = cols.getOrNull(9).equals("SI", ignoreCase = true),
                                observations = cols.getOrNull(10) ?: "",
                                entryTime = cols.getOrNull(11) ?: dateFormat.format(Date()),
                                exitTime = cols.getOrNull(12).takeIf { it?.isNotBlank() == true },
                                status = cols.getOrNull(13) ?: "ADMITIDO_EN_PREDIO",
                                gateCheckpoint = cols.getOrNull(14) ?: "Portería Principal",
                                guardId = "NAD-IMP-$index"
                            )
                            accesses.add(access)
                            index++
                        }
                    }
                    if (accesses.isNotEmpty()) {
                        _extendedAccessRecords.update { curr -> accesses + curr }
                        // Same as for schedules: memory is updated first, persistence happens
                        // later and only if a database was given.
                        scope.launch(Dispatchers.IO) {
                            database?.extendedAccessDao()?.insertAll(accesses.map { it.toEntity() })
                        }
                    }
                }
                else -> {
                    // Other sheet types return before any state is touched.
                    return SheetImportResult(false, 0, "Este tipo de planilla solo se puede exportar. Para importar usá \"${SheetExportType.REGISTRO_ACCESOS.title}\".")
                }
            }
            // index equals the number of accepted rows, not the number of data lines.
            return SheetImportResult(true, index, "Se importaron con éxito $index registros desde la planilla de Google Sheets / Excel.")
        } catch (e: Exception) {
            // Reaching here means nothing was added to the flows, since updates happen only after
            // parsing completes.
            return SheetImportResult(false, 0, "Error de formato al importar: ${e.message}")
        }
    }

    // Splits on tabs when the line has any, else on commas; quote characters toggle
    // quoting and are not kept.
    private fun parseCsvLine(line: String): List<String> {
        // A line containing any tab is split on tabs only, so commas in such a line stay inside
        // fields; otherwise commas delimit.
        val delimiter = if (line.contains('\t')) '\t' else ','
        val cols = mutableListOf<String>()
        var isQuoted = false
        val sb = StringBuilder()
        for (char in line) {
            when (char) {
                '"' -> isQuoted = !isQuoted
                // A delimiter between quotes is kept as text, e.g. "x,y",z splits into [x,y] and
                // [z].
                delimiter -> {
                    if (!isQuoted) {
                        cols.add(sb.toString().trim())
                        sb.clear()
                    } else {
                        sb.append(char)
                    }
                }
                else -> sb.append(char)
            }
        }
        // The trailing field is always added, so the result is never empty: an empty line gives
        // one empty column and "a," gives ["a", ""].
        cols.add(sb.toString().trim())
        return cols
    }

// ── Domain ↔ Entity mappers ──────────────────────────────────────────────

    private fun SecurityGuard.toEntity(): SecurityGuardEntity =
        SecurityGuardEntity(
            guardId, fullName, dni, role.name, assignedPostId, assignedPostName,
            currentShift, status, phone, uniformScore, assignedSector, radioChannel
        )

    private fun SecurityGuardEntity.toDomain(): SecurityGuard {
        // A stored role code matching no UserRole makes valueOf throw, and the guard falls back to
        // PORTERIA_ACCESOS.
        val role = try {
            UserRole.valueOf(roleCode)
        } catch (e: Exception) {
            UserRole.PORTERIA_ACCESOS
        }
        return SecurityGuard(
            guardId, fullName, dni, role, assignedPostId, assignedPostName,
            currentShift, status, phone, uniformScore, assignedSector, radioChannel
        )
    }

    private fun SecurityPost.toEntity(): SecurityPostEntity =
        SecurityPostEntity(
            postId, name, category, assignedGuardId, assignedGuardName, coverageStatus,
            radioChannel, currentShift, lastInspectionScore, pendingNovedadesCount, locationDescription
        )

    private fun SecurityPostEntity.toDomain(): SecurityPost =
        SecurityPost(
            postId, name, category, assignedGuardId, assignedGuardName, coverageStatus,
            radioChannel, currentShift, lastInspectionScore, pendingNovedadesCount, locationDescription
        )

    private fun ShiftSchedule.toEntity(): ShiftScheduleEntity =
        ShiftScheduleEntity(
            scheduleId, guardId, guardName, postId, postName, date, shiftType,
            hoursExpected, attendanceStatus, clockIn, clockOut, notes
        )
}
