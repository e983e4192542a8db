/*
 * Checks that the SOC screen answers a live high-priority panic from its banner, either by
 * acknowledging it or by dispatching a reinforcement unit. The panic is raised before composing,
 * so the banner is present from the first frame. Outcomes are read from the broadcast's status and
 * the timeline.
 */
package com.example.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SOC answers a live high-priority panic broadcast from its banner. */
@RunWith(RobolectricTestRunner::class)
class SocCommandCenterScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // The panel is a closed local port: the broadcast's upload fails at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        // Raised before setContent, so the banner and its buttons exist when the screen first
        // composes.
        vm.triggerHighPriorityPanic()
        rule.setContent { SocCommandCenterScreen(vm) }
    }

    @Test
    fun acknowledgesTheBroadcast() {
        rule.onNodeWithTag("soc_ack_broadcast_btn").performClick()
        assertEquals("ACKNOWLEDGED_BY_SOC", vm.activeEmergencyBroadcast.value?.status)
    }

    @Test
    fun dispatchesReinforcement() {
        rule.onNodeWithTag("soc_qrf_dispatch_btn").performClick()
        assertEquals("QRF_DISPATCHED", vm.activeEmergencyBroadcast.value?.status)
        // A dispatch also writes a timeline entry at the head of the list.
        assertEquals("SOC: UNIDAD QRF DESPACHADA", vm.forensicTimeline.value.first().title)
    }
}
