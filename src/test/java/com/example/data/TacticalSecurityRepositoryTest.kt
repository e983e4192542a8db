/*
 * Runs each repository job against the app's real database, with the panel pointed at a closed
 * local port so every upload fails. Work the repository launches on IO lands later, so stored rows
 * and flow values are polled with eventually rather than read once. setUp clears every table and
 * builds a fresh repository on a shared IO scope, and tearDown cancels that scope and clears the
 * tables again. The dead-man test alone builds its own repository on a virtual-time dispatcher.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.eventually
import com.example.data.local.SecurityGuardEntity
import com.example.data.local.SecurityPostEntity
import com.example.model.AccessCategory
import com.example.model.SheetExportType
import com.example.model.TacticalCheckpoint
import com.example.pointPanelAt
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job of the repository, through the app's own database; the panel address is a closed local port. */
@RunWith(RobolectricTestRunner::class)
class TacticalSecurityRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private val db = app.database
    /**
     * SupervisorJob keeps one failed launched job from cancelling the repository's other work for
     * the rest of the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var repo: TacticalSecurityRepository

    @Before
    fun setUp() {
        // clearAllTables is run on IO because Room does not allow it on the main thread.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        val closedPort = ServerSocket(0).use { it.localPort }
        pointPanelAt("http://localhost:$closedPort")
        // The repository is built after pointPanelAt, so it starts with the closed panel address
        // already set.
        repo = TacticalSecurityRepository(scope, db)
    }

    @After
    fun tearDown() {
        scope.cancel()
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
    }

    private val checkpoint = TacticalCheckpoint("CP-01", "Portón Norte", "Norte", -26.82, -65.22)

    @Test
    fun checkpointIsRegisteredAndStoredPending() {
        val log = repo.registerCheckpoint(checkpoint, "GPS", -26.8201, -65.2202)
        // The log is written asynchronously, so the stored list is polled until it holds the
        // single row.
        val stored = eventually({ db.patrolLogDao().getAllPatrolLogs().first() }) { it.isNotEmpty() }.single()
        assertEquals(log.logId, stored.logId)
        assertEquals("Portón Norte", stored.checkpointName)
        assertEquals(log.tamperProofHash, stored.tamperProofHash)
        // The panel is unreachable, so the log stays pending and is counted.
        assertEquals("LOCAL_PENDING", stored.syncStatus)
        eventually({ repo.pendingOfflineCount.value }) { it == 1 }
    }

    @Test
    fun visitorIsAuthorisedAndABlacklistedOneRefused() {
        val ok = repo.authorizeAccess("30111222", "Ana Paz", "Lote 12", "Guardia", null)
        Thread.sleep(2) // ticket ids come from the millisecond clock
        // This entry is refused and flagged as blacklisted; both tickets, approved and denied, are
        // stored.
        val denied = repo.authorizeAccess("20345678", "Juan Gil", "Lote 3", "Guardia", "AB123CD")
        assertEquals("APPROVED", ok.status)
        assertTrue(ok.qrCodePayload.startsWith("NAD-PASS-"))
        assertEquals("DENIED", denied.status)
        assertTrue(denied.isBlacklisted)
        val stored = eventually({ db.accessRecordDao().getAllAccessRecords().first() }) { it.size == 2 }
        assertEquals(setOf("APPROVED", "DENIED"), stored.map { it.status }.toSet())
    }

    @Test
    fun extendedAccessEntryThenExit() {
        // getOrThrow makes the test fail at once if the entry is refused.
        val entry = repo.registerExtendedAccess(AccessCategory.DELIVERY_CADETE, "30111222", "Ana Paz", "Lote 12", "Propietario", hasDocRetained = true).getOrThrow()
        eventually({ db.extendedAccessDao().getAllAccessRecords().first() }) { it.singleOrNull()?.status == "ADMITIDO_EN_PREDIO" }
        // The exit is found by ticket id; it sets an exit timestamp, and after it the stored row
        // no longer shows the document as retained.
        repo.registerExitAccess(entry.ticketId)
        val out = eventually({ db.extendedAccessDao().getAllAccessRecords().first().single() }) { it.status == "EGRESADO" }
        assertTrue(out.exitTimestamp != null)
        assertFalse(out.hasDocRetained)
        // The blacklist check is the gate's one: a DNI typed with dashes is refused too.
        val refused = repo.registerExtendedAccess(AccessCategory.VISITA_PROPIETARIO, "20-345-678", "Juan Gil", "Lote 3", "Propietario")
        // A refusal comes back as a failed Result, yet it is still stored with status
        // DENEGADO_LISTA_NEGRA.
        assertTrue(refused.isFailure)
        eventually({ db.extendedAccessDao().getAllAccessRecords().first() }) { recs -> recs.any { it.status == "DENEGADO_LISTA_NEGRA" } }
    }

    @Test
    fun manualAndHighPriorityPanicAreStored() {
        // With no coordinates passed, the manual panic takes ultimaLat and ultimaLng, which is why
        // the stored manual alert has lat -26.83.
        repo.ultimaLat = -26.83
        repo.ultimaLng = -65.21
        repo.triggerManualPanic()
        // The returned id matches the active broadcast, and both the full-screen and emergency
        // flags turn on synchronously.
        val broadcastId = repo.triggerHighPriorityPanic(lat = -26.84, lng = -65.23, notes = "Pánico de prueba")
        assertEquals(broadcastId, repo.activeEmergencyBroadcast.value?.broadcastId)
        assertTrue(repo.isFullScreenPanicActive.value && repo.isEmergencyActive.value)
        val alerts = eventually({ db.panicStatusDao().getAllPanicAlerts().first() }) { it.size == 2 }
        val manual = alerts.single { it.origin == "VIP_SHIELD" }
        assertEquals(-26.83, manual.lat, 0.0)
        assertEquals("HIGH_PRIORITY_PANIC", alerts.single { it !== manual }.origin)
    }

    @Test
    fun pinDisarmsDuressAlertsSilentlyAndAWrongPinIsRefused() {
        repo.triggerHighPriorityPanic()
        // submitPin takes the entered PIN, then the normal PIN, then the duress PIN; matching the
        // normal one disarms and ends the emergency.
        assertEquals(PinVerificationResult.DISARMED_NORMAL, repo.submitPin("1111", "1111", "9999"))
        assertFalse(repo.isEmergencyActive.value)
        // Matching the duress PIN turns on the silent duress flag and stores an alert with origin
        // VIP_DURESS_PIN and duressCodeFlag set.
        assertEquals(PinVerificationResult.DURESS_COVERT_TRIGGERED, repo.submitPin("9999", "1111", "9999", -26.8, -65.2))
        assertTrue(repo.isDuressSilentActive.value)
        val duress = eventually({ db.panicStatusDao().getAllPanicAlerts().first() }) { list -> list.any { it.origin == "VIP_DURESS_PIN" } }
            .single { it.origin == "VIP_DURESS_PIN" }
        assertTrue(duress.duressCodeFlag)
        // A PIN that matches neither is refused and leaves silent duress on.
        assertEquals(PinVerificationResult.INVALID_PIN, repo.submitPin("0000", "1111", "9999"))
        assertTrue(repo.isDuressSilentActive.value)
    }

    @Test
    fun deadManAlertFiresOnTimeout() {
        // StandardTestDispatcher runs the repository's timers on a virtual clock, so minutes pass
        // without waiting.
        val ticker = StandardTestDispatcher()
        val tickerScope = CoroutineScope(SupervisorJob() + ticker)
        val deadMan = TacticalSecurityRepository(tickerScope, db)
        // After 151 virtual seconds the warning is already on but no emergency has fired.
        ticker.scheduler.advanceTimeBy(151_000)
        assertTrue(deadMan.isDeadManWarning.value)
        assertFalse(deadMan.isEmergencyActive.value)
        // 31 s more brings the total to 182 s; runCurrent then runs the tasks due at that instant,
        // and the timeout emergency and its stored alert follow.
        ticker.scheduler.advanceTimeBy(31_000)
        ticker.scheduler.runCurrent()
        assertTrue(deadMan.isEmergencyActive.value)
        eventually({ db.panicStatusDao().getAllPanicAlerts().first() }) { list -> list.any { it.origin == "DEAD_MAN_TIMEOUT" } }
        // Cancelling stops this repository's timers; the shared scope is cancelled in tearDown.
        tickerScope.cancel()
    }

    @Test
    fun incidentReportIsStoredWithItsDeliveryStatus() {
        // The report comes back PENDIENTE, and the stored row later turns SIN_SEÑAL once delivery
        // to the closed port fails.
        val report = repo.createIncidentReport("Portón forzado", "Cerradura rota", severity = "ALTA", gpsLat = -26.8, gpsLng = -65.2)
        assertEquals("PENDIENTE", report.syncStatus)
        val stored = eventually({ db.incidentReportDao().getAllIncidentReports().first() }) { it.singleOrNull()?.syncStatus == "SIN_SEÑAL" }.single()
        assertEquals(report.forensicHash, stored.forensicHash)
        assertEquals("ALTA", stored.severity)
    }

    @Test
    fun supervisionAssignsShiftsHandsOverAndInspects() = runBlocking {
        // Rows are inserted straight into the DAOs, and the repository's flows are polled until
        // they show both.
        db.securityGuardDao().insertGuard(SecurityGuardEntity("G-1", "Luis Sosa", "25000111", "RONDIN", "", "", "MAÑANA", "DISPONIBLE", "381", 4.8f, "Norte", "VHF-1"))
        db.securityPostDao().insertPost(SecurityPostEntity("P-1", "Garita Norte", "FIJO", "", "", "DESCUBIERTO", "VHF-1", "MAÑANA", 5f, 0, "Acceso"))
        eventually({ repo.securityGuards.value.size + repo.securityPosts.value.size }) { it == 2 }
        // Assigning a guard changes both rows: the post becomes CUBIERTO with the guard id, and
        // the guard becomes EN_PUESTO with the post id.
        repo.assignGuardToPost("G-1", "P-1")
        eventually({ db.securityPostDao().getAllPosts().first().single() }) { it.coverageStatus == "CUBIERTO" && it.assignedGuardId == "G-1" }
        eventually({ db.securityGuardDao().getAllGuards().first().single() }) { it.status == "EN_PUESTO" && it.assignedPostId == "P-1" }
        repo.updateGuardShift("G-1", "NOCHE", "EN_PUESTO")
        eventually({ db.securityGuardDao().getAllGuards().first().single() }) { it.currentShift == "NOCHE" }
        val handover = repo.registerGuardHandover("P-1", "Garita Norte", "G-1", "Luis Sosa", "G-2", "Eva Ruiz", "OK", true, true, false, "Sin novedad")
        val inspection = repo.submitSupervisorInspection("P-1", "Garita Norte", "G-1", "Luis Sosa", 2, 3, 2, 3, "Falta chaleco", "Apercibimiento")
        // The overall score is the mean of the four scores: (2+3+2+3)/4 = 2.5.
        assertEquals(2.5f, inspection.overallScore)
        val storedHandover = eventually({ db.guardHandoverDao().getAllHandovers().first() }) { it.isNotEmpty() }.single()
        assertEquals(handover.cryptoSeal, storedHandover.cryptoSeal)
        val storedInspection = eventually({ db.supervisorInspectionDao().getAllInspections().first() }) { it.isNotEmpty() }.single()
        assertEquals("G-1", storedInspection.guardOnDutyId)
        // A score under 3 raises a supervisor alert.
        assertTrue(repo.supervisorAlerts.value.first().contains("PUNTUACIÓN BAJA"))
    }

    @Test
    fun accessRecordsExportToCsvAndImportBack() {
        val entry = repo.registerExtendedAccess(AccessCategory.OBRA_CONSTRUCCION, "30111222", "Ana Paz", "Lote 12", "Propietario", company = "Obras SA", vehiclePlate = "AB123CD").getOrThrow()
        val csv = repo.exportToGoogleSheetsCsv(SheetExportType.REGISTRO_ACCESOS)
        // The row after the header starts with the ticket id, the short category OBRA, the DNI and
        // the name in quotes.
        assertTrue(csv.lines()[1].startsWith("${entry.ticketId},OBRA,30111222,\"Ana Paz\""))
        // With the ticket id swapped, the row imports as a new record, so the table ends up with
        // two; category, company and plate survive the round trip.
        val result = repo.importFromGoogleSheetsCsv(SheetExportType.REGISTRO_ACCESOS, csv.replace(entry.ticketId, "ACC-IMP-1"))
        assertTrue(result.success)
        assertEquals(1, result.rowsProcessed)
        val imported = eventually({ db.extendedAccessDao().getAllAccessRecords().first() }) { it.size == 2 }.single { it.ticketId == "ACC-IMP-1" }
        assertEquals(AccessCategory.OBRA_CONSTRUCCION.name, imported.categoryCode)
        assertEquals("Obras SA", imported.company)
        assertEquals("AB123CD", imported.vehiclePlate)
        // A CSV exported for one sheet type fails when imported as another.
        assertFalse(repo.importFromGoogleSheetsCsv(SheetExportType.LIBRO_NOVEDADES, csv).success)
    }

    @Test
    fun forensicTimelineExportsAsSealedJson() {
        repo.registerCheckpoint(checkpoint, "QR", -26.82, -65.22)
        repo.createIncidentReport("Luz cortada", "Sector sur sin luz")
        // Both writes are asynchronous, so the export waits until the repository's flows hold
        // them.
        eventually({ repo.patrolLogs.value.size + repo.incidentReports.value.size }) { it == 2 }
        val json = JSONObject(repo.exportForensicTimelineJson())
        assertEquals(1, json.getInt("patrol_logs_count"))
        assertEquals(1, json.getInt("incident_reports_count"))
        assertEquals("CP-01", json.getJSONArray("patrol_logs").getJSONObject(0).getString("checkpoint_code"))
        // The seal covers the time and the three counts.
        assertEquals(repo.computeSha256("FORENSIC_EXPORT_${json.getString("generated_at")}_1_0_1"), json.getString("forensic_seal_sha256"))
    }
}
