/*
 * Checks that the VIP shield keypad treats the duress PIN like the disarm PIN on screen while
 * raising a silent alert, and that a high-priority panic is queued and then cleared with the
 * disarm PIN. Setup stores both PINs through the ViewModel and then composes the screen. PINs are
 * entered digit by digit on the on-screen keypad and then confirmed. The whole visible text is
 * captured as a list so two screen states can be compared exactly. The ViewModel's coroutines are
 * cancelled after each case.
 */
package com.example.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen composes the whole list, alert queue included.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class Module3VipShieldScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // The panel is a closed local port: the alerts' uploads fail at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        // guardarPines returns null when both PINs are accepted: 123456 is the disarm PIN and 9876
        // the duress PIN used below.
        assertNull(vm.guardarPines("123456", "9876"))
        rule.setContent { Module3VipShieldScreen(vm) }
    }

    private fun typePin(pin: String) {
        // Each digit is clicked by its keypad label, so the digits must appear as standalone text
        // nodes.
        pin.forEach { rule.onNodeWithText(it.toString()).performClick() }
        rule.onNodeWithText("CONFIRMAR PIN").performClick()
    }

    /**
     * Reads every text from the unmerged tree in tree order, so equal lists mean the same texts
     * appear in the same places.
     */
    private fun screenTexts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    // The ViewModel's database observers stop here, before the next test closes this database.
    @After
    fun tearDown() = vm.viewModelScope.cancel()

    @Test
    fun duressPinShowsWhatADisarmShowsWhileRaisingTheAlert() {
        typePin("123456")
        rule.onNodeWithText("SISTEMA DESARMADO - CÓDIGO CORRECTO").assertExists()
        assertFalse(vm.isDuressSilentActive.value)
        val afterDisarm = screenTexts()

        typePin("9876")
        // The duress entry must leave no visible trace: the texts equal those after a normal
        // disarm, while the silent flag is set.
        assertEquals(afterDisarm, screenTexts())
        assertTrue(vm.isDuressSilentActive.value)
        assertTrue(vm.panicAlerts.value.first().duressCodeFlag)
    }

    @Test
    fun highPriorityPanicIsQueuedAndDisarmedWithThePin() {
        rule.onNodeWithText("DISPARAR PÁNICO DE ALTA PRIORIDAD").performClick()
        assertTrue(vm.isEmergencyActive.value)
        rule.onNodeWithText("EMERGENCIA ACTIVA").assertExists()
        // The queued alert is listed under its own id.
        rule.onNodeWithText(vm.panicAlerts.value.first().alertId).assertExists()

        typePin("123456")
        // The disarm PIN ends the active emergency.
        assertFalse(vm.isEmergencyActive.value)
    }
}
