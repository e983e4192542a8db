package com.example.data

import com.example.model.AccessCategory
import com.example.model.AccessRecordDetails
import com.example.model.BlacklistEntry
import com.example.model.SecurityGuard
import com.example.model.TacticalOperator
import com.example.data.local.TacticalSecurityDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class TacticalSecurityRepository(private val database: TacticalSecurityDatabase?) {

    /**
     * SupervisorJob keeps one failed background write or panel send from cancelling the other
     * launched jobs in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val _operator = MutableStateFlow(TacticalOperator())
    private val _securityGuards = MutableStateFlow<List<SecurityGuard>>(emptyList())
    private val _extendedAccessRecords = MutableStateFlow<List<AccessRecordDetails>>(emptyList())

    // Mock list of blacklisted persons
    private val blacklist = listOf(
        BlacklistEntry(
            dni = "20.345.678",
            reason = "Persona Non-Grata: Requiere caución de garita previa por agresión física dentro del predio.",
            authorityLevel = "Administración NAD"
        ),
        BlacklistEntry(
            dni = "35.111.222",
            reason = "Conflicto Judicial: Custodia comprometida mediante convalidación con cédula retenida.",
            authorityLevel = "Seguridad Central"
        ),
        BlacklistEntry(
            dni = "28.555.999",
            reason = "Exclusión Temporal: Violación reglamento municipal; permiso de acceso revocado.",
            authorityLevel = "Gerencia NAD"
        ),
        BlacklistEntry(
            dni = "41.222.888",
            reason = "Vandalismo privado: Intento de daño de luminarias técnicas; orden judicial de exclusión.",
            authorityLevel = "Juzgado de Paz / Seguridad"
        )
    )

    /**
     * The in-memory list changes at once, and the database write follows on IO. With a null
     * database, only memory changes.
     */
    fun updateGuardShift(guardId: String, newShift: String, newStatus: String) {
        _securityGuards.update { list ->
            list.map {
                if (it.guardId == guardId) it.copy(shift = newShift, status = newStatus) else it
            }
        }

        scope.launch(Dispatchers.IO) {
            database?.securityGuardDao()?.updateGuardShift(guardId, newShift, newStatus)
        }
    }

    fun registerExtendedAccess(
        category: AccessCategory,
        personDni: String,
        personName: String,
        targetLot: String,
        authorizedBy: String,
        company: String = "",
        vehiclePlate: String? = null,
        vehicleType: String = "Automóvil",
        hasDocRetained: Boolean = false,
        toolsDeclared: String = "",
        gateName: String = "Portería Principal"
    ): Result<AccessRecordDetails> {
        // The values are trimmed before the required check, so whitespace-only input counts as
        // empty and is rejected before any blacklist lookup.
        val rawDni = personDni.trim()
        val name = personName.trim()
        val lot = targetLot.trim()

        if (rawDni.isEmpty() || name.isEmpty() || lot.isEmpty()) {
            return Result.failure(IllegalArgumentException("DNI, Nombre y Lote son campos obligatorios"))
        }

        // Blacklist Check 
        val matchedBl = blacklist.find {
            // Dots are stripped on both sides, so "20345678" and "20.345.678" match the same
            // entry.
            it.dni.replace(".", "") == rawDni.replace(".", "")
        }

        if (matchedBl != null) {
            // A denied attempt is still recorded and persisted before the failure is returned.
            // Retention is forced off and no real permit code is issued.
            val details = AccessRecordDetails(
                ticketId = "ACC-DEN-${System.currentTimeMillis() % 100000}",
                category = category,
                personDni = rawDni,
                personName = name,
                targetLot = lot,
                authorizedBy = authorizedBy,
                company = company,
                vehiclePlate = vehiclePlate,
                vehicleType = vehicleType,
                hasDocumentRetained = false,
                toolsDeclared = toolsDeclared,
                entryTimestamp = dateFormat.format(Date()),
                exitTimestamp = null,
                status = "DENEGADO_LISTA_NEGRA",
                guardId = _operator.value.userId,
                gateName = gateName,
                permitCodeNumber = "BLOCKED"
            )
            // Prepending keeps the newest record first in the list.
            _extendedAccessRecords.update { listOf(details) + it }
            
            scope.launch(Dispatchers.IO) {
                database?.extendedAccessDao()?.insertAccess(details.toEntity())
            }

            // Trigger high-impact security warning
            triggerSupervisorAlert(
                title = "🚨 ACCESO DENEGADO: LISTA NEGRA",
                details = "DNI $rawDni ($name) intentó ingresar a $lot. Interceptado.",
                priority = "CRITICAL"
            )

            // The caller gets a failure even though the denied record was already stored and the
            // alert raised.
            return Result.failure(IllegalStateException("PERSONA EN LISTA NEGRA. ACCESO DENEGADO DE INMEDIATO."))
        }

        // Special Work Alert Check
        if (category == AccessCategory.OBRA_CONSTRUCCION) {
            // The hour comes from the device's local time zone.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // The allowed window is 07:00 to 17:59, so 18:00 and 06:59 both alert. The alert is
            // the only effect, and the entry is still admitted.
            if (hour < 7 || hour >= 18) {
                triggerSupervisorAlert(
                    title = "⚠️ ALERTA OBRA: FUERA DE HORARIO",
                    details = "Personal de obra $name ($company) intenta ingresar fuera del horario permitido (07:00 a 18:00).",
                    priority = "HIGH"
                )
            }
        }

        val entryTimestamp = dateFormat.format(Date())
        // The ticket suffix is milliseconds mod 100000, which cycles every 100 seconds. For
        // example, 1700000012345 gives "ACC-EXT-12345".
        val newRecord = AccessRecordDetails(
            ticketId = "ACC-EXT-${System.currentTimeMillis() % 100000}",
            category = category,
            personDni = rawDni,
            personName = name,
            targetLot = lot,
            authorizedBy = authorizedBy,
            company = company,
            vehiclePlate = vehiclePlate,
            vehicleType = vehicleType,
            hasDocumentRetained = hasDocRetained,
            toolsDeclared = toolsDeclared,
            entryTimestamp = entryTimestamp,
            exitTimestamp = null,
            status = "ADMITIDO_EN_PREDIO",
            guardId = _operator.value.userId,
            gateName = gateName,
            permitCodeNumber = "NAD-PASS-${category.code}-${rawDni}-${lot}"
        )

        // Only admitted entries reach the panel. Denied ones stop at the blacklist branch.
        _extendedAccessRecords.update { listOf(newRecord) + it }

        scope.launch(Dispatchers.IO) {
            database?.extendedAccessDao()?.insertAccess(newRecord.toEntity())
        }

        // Send the admitted visitor to the panel
        enviarVisitaAlPanel(newRecord)

        logForensicEvent(
            category = "ACCESS",
            title = "Ingreso Registrado: ${category.title}",
            details = "$name (DNI: $rawDni) -> $lot. Autorizado por: $authorizedBy. Retención DNI: ${if (hasDocRetained) "SÍ" else "NO"}.",
            priority = false
        )
        return Result.success(newRecord)
    }

    private fun enviarVisitaAlPanel(r: AccessRecordDetails) {
        // Reformats a stored timestamp with the given pattern; empty on missing or unparsable input
        fun formatTimestamp(timestamp: String?, pattern: String): String {
            // A null or unparsable timestamp becomes "" instead of throwing. A null is parsed as
            // "", which fails and falls to the default.
            return runCatching {
                SimpleDateFormat(pattern, Locale.US).format(dateFormat.parse(timestamp ?: "")!!)
            }.getOrDefault("")
        }

        val entryDate = formatTimestamp(r.entryTimestamp, "yyyy-MM-dd")
        val entryTime = formatTimestamp(r.entryTimestamp, "HH:mm:ss")
        // On entry the exit timestamp is null, so horaSalida is sent as "".
        val exitTimeStr = formatTimestamp(r.exitTimestamp, "HH:mm:ss")

        val payload = JSONObject().apply {
            put("id", r.ticketId)
            put("fecha", entryDate)
            put("horaIngreso", entryTime)
            put("horaSalida", exitTimeStr)
            put("nombreCompleto", r.personName)
            put("dni", r.personDni)
            // If the company is blank, the category title is sent in its place.
            put("empresaOContratista", r.company.ifBlank { r.category.title })
            put("personaAQuienVisita", r.targetLot)
            put(
                "motivoVisita",
                listOfNotNull(
                    r.category.title,
                    r.toolsDeclared.takeIf { it.isNotBlank() }?.let { "Herramientas: $it" }
                ).joinToString(" · ")
            )
            put("vehiculoPatente", r.vehiclePlate.orEmpty())
            put("tarjetaPaseNumero", r.ticketId)
            put("guardiaResponsable", _operator.value.fullName)
            // The status is derived from the exit timestamp, not from the record's status field.
            put("estado", if (r.exitTimestamp == null) "EN_PLANTA" else "EGRESADO")
            put("autorizadoPor", r.authorizedBy)
            put("porteria", r.gateName)
            put("origen", "N.A.D. Country Pro")
        }

        scope.launch(Dispatchers.IO) {
            sendVisitToPanel(payload)
        }
    }

    fun registerExitAccess(ticketId: String) {
        val timestamp = dateFormat.format(Date())
        _extendedAccessRecords.update { list ->
            list.map {
                if (it.ticketId == ticketId) {
                    it.copy(hasDocumentRetained = false, exitTimestamp = timestamp, status = "EGRESADO")
                } else it
            }
        }

        scope.launch(Dispatchers.IO) {
            database?.extendedAccessDao()?.markExit(ticketId, timestamp!!)
        }

        // Actualiza el panel con la hora de salida de la visita
        _extendedAccessRecords.value.firstOrNull { it.ticketId == ticketId }?.let {
            enviarVisitaAlPanel(it)
        }

        logForensicEvent(
            category = "ACCESS",
            title = "Egreso Registrado: $ticketId",
            details = "Salida confirmada del predio. Documento devuelto en garita si estaba retenido.",
            priority = false
        )
    }

}
