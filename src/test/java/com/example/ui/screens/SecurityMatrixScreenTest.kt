/*
 * Checks the security matrix screen: a threat level change that takes effect only once confirmed,
 * and a contingency protocol toggle that also raises the level. Setup points the panel at a closed
 * port and composes the screen on a fresh ViewModel. Results are read straight from the
 * ViewModel's state and the latest toast.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.model.ThreatLevel
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityMatrixScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // The panel is a closed local port: the supervisor alerts' upload fails at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        rule.setContent { SecurityMatrixScreen(vm) }
    }

    @Test
    fun raisesTheThreatLevelOnceConfirmed() {
        rule.onNodeWithTag("select_defcon_DEFCON-3").performScrollTo().performClick()
        // Selecting a level only asks for confirmation; the level stays at VERDE_NORMAL until
        // then.
        assertEquals(ThreatLevel.VERDE_NORMAL, vm.currentThreatLevel.value)
        rule.onNodeWithText("CONFIRMAR CAMBIO").performClick()
        // DEFCON-3 maps to AMARILLO_PRECAUCION.
        assertEquals(ThreatLevel.AMARILLO_PRECAUCION, vm.currentThreatLevel.value)
    }

    @Test
    fun togglesAProtocol() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("btn_toggle_protocol_PROT-01"))
        rule.onNodeWithTag("btn_toggle_protocol_PROT-01").performClick()
        assertTrue(vm.contingencyProtocols.value.first { it.id == "PROT-01" }.isActivated)
        // The toast names the protocol by its long code, PROT-INTRUSION-01, not by its id PROT-01.
        assertEquals("PROTOCOLO PROT-INTRUSION-01 EJECUTADO LOCALMENTE", ShadowToast.getTextOfLatestToast())
        // Activating PROT-01 raises the level to NARANJA_TACTICO.
        assertEquals(ThreatLevel.NARANJA_TACTICO, vm.currentThreatLevel.value)
        // A second click deactivates it.
        rule.onNodeWithTag("btn_toggle_protocol_PROT-01").performClick()
        assertFalse(vm.contingencyProtocols.value.first { it.id == "PROT-01" }.isActivated)
    }
}
