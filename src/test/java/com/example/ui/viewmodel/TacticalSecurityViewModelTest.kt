/*
 * Tests TacticalSecurityViewModel directly under Robolectric, calling its methods and reading its
 * state flows without any screen. Each test resets the app singletons and builds a new ViewModel
 * on the test application. GPS positions come from gpsFix and toasts are read through ShadowToast.
 * Work queued on the main looper is run with idle() before asserting, and results stored through
 * the database are polled with eventually until they arrive. The cases cover checkpoint checks,
 * adding points, saved identity and PINs, push-to-talk, fleet dispatch, bodycam, field captures,
 * the panic flag and threat levels.
 */
package com.example.ui.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.eventually
import com.example.gpsFix
import com.example.model.TacticalCheckpoint
import com.example.model.ThreatLevel
import com.example.resetAppSingletons
import com.example.service.TacticalForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TacticalSecurityViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        vm = TacticalSecurityViewModel(app)
    }

    /**
     * Runs everything queued on the main looper, so effects a call left queued there are visible
     * to the asserts that follow.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * One fixed checkpoint at -26.8241, -65.2226; each fix below changes one condition around it
     * to hit one rejection at a time.
     */
    private val punto = TacticalCheckpoint("CP-01", "Portón Norte", "Norte", -26.8241, -65.2226)

    @Test
    fun checkpointNeedsAFreshAccurateRealFixNearThePoint() {
        // Before any fix the manager holds only its placeholder, which isn't a fix at all.
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sin señal de GPS"))
        // The fix sits exactly on the point but is flagged as mock, so it is refused with the
        // fake-GPS toast.
        gpsFix(-26.8241, -65.2226, mock = true)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("GPS falso"))
        // The coordinates are right but the fix is 120 000 ms old, so it is refused as out of
        // date.
        gpsFix(-26.8241, -65.2226, ageMs = 120_000)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("desactualizada"))
        // The coordinates are right and the fix is fresh, but an accuracy of 80 is refused as
        // imprecise.
        gpsFix(-26.8241, -65.2226, accuracy = 80f)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("impreciso"))
        // This real, fresh, accurate fix is 0.0059° of latitude south of the point, about 650 m,
        // so the guard is told they are not at Portón Norte.
        gpsFix(-26.8300, -65.2226)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No estás en Portón Norte"))
        // This fix is 0.00002° and 0.00001° off, a couple of metres, so every check passes and
        // registration returns true.
        gpsFix(-26.82412, -65.22261)
        assertTrue(vm.registerCheckpoint(punto))
        // The stored log comes back from the database.
        assertEquals("Portón Norte", eventually({ vm.patrolLogs.value }) { it.isNotEmpty() }.first().checkpointName)
    }

    @Test
    fun pointIsAddedAtTheCurrentPosition() {
        gpsFix(-26.8300, -65.2100)
        // The new point takes the current fix's coordinates, which are checked to 1e-9 below.
        assertTrue(vm.agregarPuntoAqui("Garita Sur", "Sector Sur"))
        val punto = vm.availableCheckpoints.value.single { it.name == "Garita Sur" }
        assertEquals(-26.8300, punto.lat, 1e-9)
        assertEquals(-65.2100, punto.lng, 1e-9)
    }

    @Test
    fun identityAndPinsAreSaved() {
        vm.guardarIdentidad("Ana Paz", "L-77", "Country San Jorge")
        // Runs the queued work so operator shows the identity just saved.
        idle()
        assertEquals("Ana Paz", vm.operator.value.fullName)
        assertEquals("L-77", vm.operator.value.userId)
        assertEquals("Country San Jorge", vm.operator.value.assignedPerimeter)
        // Equal disarm and duress PINs come back as an error string and leave the PINs
        // unconfigured; a null return means they were saved.
        assertEquals("El PIN de coacción tiene que ser distinto al de desarme.", vm.guardarPines("1234", "1234"))
        assertFalse(vm.pinesConfigurados)
        assertEquals(null, vm.guardarPines("1234", "9876"))
        assertTrue(vm.pinesConfigurados)
        // Saved on the device: a new ViewModel reads the same identity and PINs.
        val again = TacticalSecurityViewModel(app)
        assertEquals("Ana Paz", again.nombreGuardia)
        assertTrue(again.pinesConfigurados)
    }

    @Test
    fun pushToTalkLandsInTheHistoryAndAMutedChannelDoesNotKey() {
        vm.startPttTransmission()
        assertTrue(vm.vhfIsTransmitting.value)
        // The custom transcript is the one stored at the head of the history.
        vm.stopPttTransmission(customTranscript = "QAP, sin novedad")
        assertEquals("QAP, sin novedad", vm.vhfTransmissionHistory.value.first().transcript)
        // After the current channel is muted by its id, the next key-up does not start a
        // transmission.
        vm.toggleMuteChannel(vm.vhfCurrentChannel.value.id)
        vm.startPttTransmission()
        assertFalse(vm.vhfIsTransmitting.value)
    }

    @Test
    fun unitIsDispatchedToASector() {
        val unit = vm.trackedFleetUnits.value.first()
        // Dispatch sets the unit's sector and its RESPUESTA_ALARMA status, and puts the sector in
        // the newest radio transcript.
        vm.dispatchMotorcycleToSector(unit.unitId, "Sector Lagos")
        val sent = vm.trackedFleetUnits.value.single { it.unitId == unit.unitId }
        assertEquals("Sector Lagos", sent.assignedSector)
        assertEquals("RESPUESTA_ALARMA", sent.status)
        assertTrue(vm.vhfTransmissionHistory.value.first().transcript.contains("Sector Lagos"))
    }

    @Test
    fun bodycamProcedureStartsTheServiceAndStopsWithEvidence() {
        vm.startBodycamProcedure()
        // Starting the procedure starts TacticalForegroundService; the shadow records the start,
        // and its component is checked by class name.
        assertEquals(TacticalForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(vm.bodycamState.value.isProcedureActive)
        vm.toggleVestLock(true)
        assertTrue(vm.bodycamState.value.isVestLockScreenActive)
        // Called with no argument while the lock is on, it turns the lock off here.
        vm.toggleVestLock()
        assertFalse(vm.bodycamState.value.isVestLockScreenActive)
        // Stopping returns the new record, which must then head the evidence list.
        val record = vm.stopBodycamProcedure()!!
        assertFalse(vm.bodycamState.value.isProcedureActive)
        assertEquals(record, vm.bodycamEvidenceRecords.value.first())
    }

    @Test
    fun quickCaptureAndDoubtPointAreRecordedAtTheFix() {
        gpsFix(-26.8250, -65.2230)
        val cap = vm.captureQuickFieldNovelty("Portón abierto")
        assertEquals(-26.8250, cap.latitude, 1e-9)
        val doubt = vm.triggerDoubtPointOfInterest()
        assertTrue(vm.isDoubtBufferActive.value)
        // The list is newest first, so the doubt point, made after the capture, comes ahead of it.
        assertEquals(listOf(doubt, cap), vm.fieldNoveltyCaptures.value.take(2))
        // Both calls also produce incident reports that arrive later, so the titles are polled
        // until there are two.
        val titles = eventually({ vm.incidentReports.value.map { it.title } }) { it.size == 2 }
        assertTrue(titles.any { it.contains("DUDA") } && titles.contains("REGISTRO FOTOGRÁFICO EN TERRENO"))
    }

    @Test
    fun panicSwitchedOffBySupervisionIsBlocked() {
        // The flag is switched off through a copy of the current flags.
        vm.updateFeatureFlag { it.copy(isPanicButtonEnabled = false) }
        vm.triggerCustodyPanicAlert()
        idle()
        assertFalse(vm.isEmergencyActive.value)
        // The blocked attempt raises no emergency, but it does leave a supervisor alert.
        assertTrue(vm.supervisorAlerts.value.any { it.contains("INTENTO DE PÁNICO BLOQUEADO") })
    }

    @Test
    fun lockdownSilencesTheRadioAndAProtocolRaisesItsLevel() {
        // Red lockdown turns on global radio silence and logs LOCKDOWN in the radio history.
        vm.setThreatLevel(ThreatLevel.ROJO_LOCKDOWN)
        assertTrue(vm.vhfIsGlobalRadioSilence.value)
        assertTrue(vm.vhfTransmissionHistory.value.first().transcript.contains("LOCKDOWN"))
        // Activating PROT-01 moves the level to orange tactical and lifts the radio silence.
        vm.toggleProtocolActivation("PROT-01")
        assertTrue(vm.contingencyProtocols.value.single { it.id == "PROT-01" }.isActivated)
        assertEquals(ThreatLevel.NARANJA_TACTICO, vm.currentThreatLevel.value)
        assertFalse(vm.vhfIsGlobalRadioSilence.value)
    }
}
