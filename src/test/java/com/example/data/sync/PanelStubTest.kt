/*
 * Runs the repository, CentralService and the licence object against a panel stub process on a
 * local port, then reads back what the panel holds through heldByPanel. Every test begins with
 * cleared tables, the app pointed at this test's port and a fresh repository on the test's own
 * scope. Most tests start the stub first; the pending-record test starts it only after a record is
 * stored. Records are looked up on the panel by the id the app call returned, under novedad,
 * visitante or posicion. tearDown cancels the scope, stops the stub process and clears the tables
 * again.
 */
package com.example.data.sync

import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.data.TacticalSecurityRepository
import com.example.eventually
import com.example.heldByPanel
import com.example.model.AccessCategory
import com.example.model.TacticalCheckpoint
import com.example.pointPanelAt
import com.example.service.CentralService
import com.example.startPanelStub
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app against stubs/panel/PanelStub.java, started on a free local port. */
@RunWith(RobolectricTestRunner::class)
class PanelStubTest {
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private val db = app.database
    /**
     * The repository runs its work on this scope. SupervisorJob keeps one failed child from
     * cancelling its siblings, and tearDown cancels the whole scope so no upload outlives the
     * test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Binding port 0 lets the OS pick a free port. The socket is closed at once so the stub can
     * bind that port later.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Stays null until startPanel runs, so tearDown skips the process step in tests that never
     * start the stub.
     */
    private var panel: Process? = null
    private lateinit var repo: TacticalSecurityRepository

    @Before
    fun setUp() {
        // Empties the database so the single() reads of patrol logs below see only this test's
        // record.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        // Set before any stub runs. The pending-record test relies on nothing listening on this
        // port at first.
        pointPanelAt("http://localhost:$port")
        repo = TacticalSecurityRepository(scope, db)
    }

    @After
    fun tearDown() {
        scope.cancel()
        // Waits up to ten seconds for the stub process to end after destroy, so it doesn't outlast
        // the test.
        panel?.run { destroy(); waitFor(10, TimeUnit.SECONDS) }
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
    }

    private fun startPanel() {
        panel = startPanelStub(port)
    }

    /** What the panel holds under /api/<kind>, by id. */
    private fun held(kind: String) = heldByPanel(port, kind)

    @Test
    fun checkpointPanicAlertAndVisitorReachThePanel() {
        startPanel()
        // The record carries the GPS fix passed here, not the checkpoint's own coordinates. For
        // example, lat is -26.8201 rather than the checkpoint's -26.82, and it is compared with
        // zero tolerance.
        val log = repo.registerCheckpoint(TacticalCheckpoint("CP-01", "Portón Norte", "Norte", -26.82, -65.22), "GPS", -26.8201, -65.2202)
        // The panel keys the record by the logId that registerCheckpoint returned. The lookup goes
        // through eventually instead of being read once.
        val ronda = eventually({ held("novedad")[log.logId] }) { it != null }!!
        assertEquals("RONDA", ronda.getString("bucket"))
        assertEquals("Punto de control: Portón Norte", ronda.getString("title"))
        assertEquals(-26.8201, ronda.getDouble("lat"), 0.0)
        assertEquals(LicenciaCountry.deviceId, ronda.getString("deviceId"))
        // Accepted by the panel: the stored log is SYNCED and nothing is pending.
        eventually({ db.patrolLogDao().getAllPatrolLogs().first().single().syncStatus }) { it == "SYNCED" }
        eventually({ repo.pendingOfflineCount.value }) { it == 0 }

        // The panic record is keyed by the broadcast id returned from triggerHighPriorityPanic.
        val broadcastId = repo.triggerHighPriorityPanic(lat = -26.84, lng = -65.23, notes = "Asalto en garita")
        val panico = eventually({ held("novedad")[broadcastId] }) { it != null }!!
        assertEquals("PANICO", panico.getString("bucket"))
        assertEquals("URGENTE", panico.getString("priority"))
        // Only the start of the body is checked, so any text the app adds after the notes doesn't
        // fail the test.
        assertTrue(panico.getString("body").startsWith("Asalto en garita"))

        // getOrThrow turns a failed Result into an exception, so the test stops here instead of
        // using a missing ticket.
        val visit = repo.registerExtendedAccess(AccessCategory.VISITA_PROPIETARIO, "30111222", "Ana Paz", "Lote 12", "Propietario").getOrThrow()
        val entrada = eventually({ held("visitante")[visit.ticketId] }) { it != null }!!
        assertEquals("Ana Paz", entrada.getString("nombreCompleto"))
        assertEquals("EN_PLANTA", entrada.getString("estado"))
        repo.registerExitAccess(visit.ticketId)
        // size == 1 shows that the exit updated the same visitante entry instead of adding a
        // second one.
        eventually({ held("visitante") }) { it.size == 1 && it.getValue(visit.ticketId).getString("estado") == "EGRESADO" }

        // A blacklisted visitor raises a supervision alert on the panel.
        repo.registerExtendedAccess(AccessCategory.VISITA_PROPIETARIO, "20345678", "Juan Gil", "Lote 3", "Propietario")
        eventually({ held("novedad").values }) { all -> all.any { it.getString("bucket") == "SUPERVISION" && it.getString("title").contains("LISTA NEGRA") } }
    }

    @Test
    fun recordStaysPendingWhileThePanelIsDownAndGoesOutOnTheNextResend() {
        // No stub is running yet, so the upload can't succeed and the log stays pending.
        val log = repo.registerCheckpoint(TacticalCheckpoint("CP-02", "Barrera Sur", "Sur", -26.83, -65.21), "QR", -26.83, -65.21)
        eventually({ repo.pendingOfflineCount.value }) { it == 1 }
        assertEquals("LOCAL_PENDING", runBlocking { db.patrolLogDao().getAllPatrolLogs().first().single().syncStatus })
        startPanel()
        // Toggling twice leaves cloud sync as it was. The test expects that pass to resend the
        // pending log to the now-running stub.
        repo.toggleCloudSync()
        repo.toggleCloudSync()
        eventually({ repo.pendingOfflineCount.value }) { it == 0 }
        assertEquals("SYNCED", runBlocking { db.patrolLogDao().getAllPatrolLogs().first().single().syncStatus })
        // getValue throws if the log id is absent, so this also checks that the record reached the
        // panel.
        assertEquals("RONDA", held("novedad").getValue(log.logId).getString("bucket"))
    }

    @Test
    fun centralServicePanicAndLiveGpsSessionReachThePanel() = runBlocking {
        startPanel()
        val central = CentralService.getInstance()
        assertTrue(central.sendPanicAlert("PANIC-1", "L-77", "Luis Sosa", "Custodia", -26.8, -65.2, 5f, 40f, "2026-01-01 10:00:00").isSuccess)
        // getValue is read directly without eventually, so the record must already be on the panel
        // once sendPanicAlert returns success.
        assertEquals("BOTÓN DE PÁNICO — Luis Sosa", held("novedad").getValue("PANIC-1").getString("title"))
        assertTrue(central.startGpsTrackingSession("TRACK-1", "MOVIL-1", "Móvil 1", "Luis Sosa", -26.8, -65.2, "t").isSuccess)
        // The session start's ping time is kept to compare with the later fix.
        val inicio = held("posicion").getValue("TRACK-1").getLong("ultimoPingMillis")
        // A 5 ms pause makes the next fix's time larger even at millisecond resolution.
        Thread.sleep(5)
        assertTrue(central.updateGpsTelemetry("TRACK-1", -26.81, -65.21, 30f, 90f).isSuccess)
        val posicion = held("posicion").getValue("TRACK-1")
        assertEquals(-26.81, posicion.getDouble("latitud"), 0.0)
        // Each fix is sent with its own time, so the unit doesn't look stale on the central map.
        assertTrue(posicion.getLong("ultimoPingMillis") > inicio)
        assertEquals("Móvil 1", posicion.getString("unitLabel"))
    }

    @Test
    fun activationCodeThatIsNotSixDigitsIsRefusedBeforeAnyCall() = runBlocking {
        startPanel()
        // The panel refuses every code with its own text, so this message can only come from the app.
        assertEquals("El código tiene 6 números.", LicenciaCountry.activar("12345"))
        assertEquals("El código tiene 6 números.", LicenciaCountry.activar("NADACT:1234567"))
    }

    @Test
    fun activationRefusedByThePanelShowsThePanelsError() = runBlocking {
        startPanel()
        // The stub refuses well-formed codes with its own text, and activar passes that text back
        // unchanged.
        assertEquals("Panel de prueba: no activa licencias.", LicenciaCountry.activar("NADACT:123456"))
        assertEquals("", LicenciaCountry.clave)
    }

    @Test
    fun licenceCheckAnsweredNotLicensedSuspendsWithThePanelsMessage() = runBlocking {
        startPanel()
        // With a key stored, verificar can ask the panel. A not-licensed answer sets suspendida
        // and puts the panel's text into estado.
        LicenciaCountry.guardarClave("CLAVE-DE-PRUEBA")
        LicenciaCountry.verificar()
        assertTrue(LicenciaCountry.suspendida)
        assertEquals("Panel de prueba: sin licencia.", LicenciaCountry.estado.value.mensaje)
    }
}
