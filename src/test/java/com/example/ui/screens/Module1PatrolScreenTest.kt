/*
 * Drives Module1PatrolScreen against CampoConfig and a TacticalSecurityViewModel, setting the
 * position through gpsFix. Marking a checkpoint must succeed only with a fix close to it, and the
 * picker must close once a mark succeeds. A manual point must take the current fix's latitude.
 * Saving the guard dialog must store the name, file number and objective on the view model and the
 * two PINs in CampoConfig. The file number also becomes the operator's user id.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.data.CampoConfig
import com.example.gpsFix
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Module1PatrolScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var campo: CampoConfig
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // Read after resetAppSingletons so the test edits the same CampoConfig that the new view
        // model uses.
        campo = CampoConfig.getInstance(app)
        vm = TacticalSecurityViewModel(app)
    }

    /** Opens the screen for a guard already named, so the identity dialog stays closed. */
    private fun showScreenForNamedGuard() {
        // Set before setContent, so the screen finds a name and leaves the identity dialog closed.
        campo.nombreGuardia = "Luis Sosa"
        rule.setContent { Module1PatrolScreen(vm) }
    }

    private fun clickListButton(text: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun marksACheckpointOnlyNearItAndThenClosesThePicker() {
        campo.agregarPunto("Portón Norte", "Norte", -26.8241, -65.2226)
        // The fix is 0.0059° of latitude, about 656 m, south of the point. The mark is refused:
        // the picker stays open and no log is written.
        gpsFix(-26.8300, -65.2226)
        showScreenForNamedGuard()
        clickListButton("MARCAR PUNTO EN LA CALLE")
        rule.onNodeWithText("Portón Norte").performClick()
        rule.onNodeWithText("Marcar punto de control").assertExists()
        assertTrue(vm.patrolLogs.value.isEmpty())
        // This fix is about 2 m from the point, so the mark succeeds and the picker closes.
        gpsFix(-26.82412, -65.22261)
        rule.onNodeWithText("Portón Norte").performClick()
        rule.onNodeWithText("Marcar punto de control").assertDoesNotExist()
        assertEquals("Portón Norte", vm.patrolLogs.value.first().checkpointName)
    }

    @Test
    fun addsAPointAtTheCurrentPosition() {
        gpsFix(-26.8241, -65.2226)
        showScreenForNamedGuard()
        clickListButton("AGREGAR PUNTO MANUAL")
        rule.onNodeWithText("Nombre del punto").performTextInput("Garita Sur")
        rule.onNodeWithText("Sector").performTextInput("Sur")
        rule.onNodeWithText("GUARDAR PUNTO").performClick()
        // single() also checks that saving added exactly one checkpoint.
        val punto = vm.availableCheckpoints.value.single()
        assertEquals(listOf("Garita Sur", "Sur"), listOf(punto.name, punto.sector))
        // The new point takes the latitude of the current gpsFix, to within 1e-6.
        assertEquals(-26.8241, punto.lat, 1e-6)
    }

    @Test
    fun setsTheGuardIdentityAndPins() {
        // A new objective re-checks the licence: against a closed local port, not the panel
        pointPanelAt("http://localhost:${ServerSocket(0).use { it.localPort }}")
        // No name is set here, so the screen opens with the guard dialog.
        rule.setContent { Module1PatrolScreen(vm) }
        rule.onNodeWithText("Nombre y apellido").performTextInput("Luis Sosa")
        rule.onNodeWithText("Legajo").performTextInput("L-77")
        rule.onNodeWithText("Objetivo").performTextInput("Barrio Los Pinos")
        // Both PINs have four digits, the lowest length the fields allow.
        rule.onNodeWithText("Nuevo PIN (4 a 8 dígitos)").performTextInput("1234")
        rule.onNodeWithText("PIN de coacción (4 a 8 dígitos)").performTextInput("5678")
        rule.onNodeWithText("GUARDAR").performClick()
        // A successful save closes the guard dialog.
        rule.onNodeWithText("Datos del guardia").assertDoesNotExist()
        assertEquals(listOf("Luis Sosa", "L-77", "Barrio Los Pinos"), listOf(vm.nombreGuardia, vm.legajoGuardia, vm.objetivoGuardia))
        assertEquals(listOf("1234", "5678"), listOf(campo.pinDesarme, campo.pinCoaccion))
        // The file number becomes the operator's userId.
        assertEquals("L-77", vm.operator.value.userId)
    }
}
