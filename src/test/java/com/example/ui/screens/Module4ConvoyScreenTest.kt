/*
 * Exercises the convoy screen's tether monitor and its custody-incident form against the shared
 * ViewModel. A simulated breach is checked against the ViewModel's periodic telemetry ticker, so
 * the screen is read only after a later sample. Choosing threshold chips then moves the same
 * breach distance in and out of range, and a reset restores the stable state. The incident form
 * builds a report and a supervisor alert from the chosen category, the typed detail and the plate.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.eventually
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Module4ConvoyScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        vm = TacticalSecurityViewModel(app)
        rule.setContent { Module4ConvoyScreen(vm) }
    }

    @Test
    fun tetherBreachIsShownAgainstTheThresholdThenReset() {
        rule.onNodeWithText("ATADURA ESTABLE").assertExists()
        rule.onNodeWithText("SIMULAR RUPTURA").performClick()
        // The breach outlasts the convoy ticker's next sample
        val pings = vm.convoyTelemetry.value.antiJammerHeartbeatPings
        eventually({ vm.convoyTelemetry.value.antiJammerHeartbeatPings }) { it > pings }
        rule.onNodeWithText("RUPTURA DE ATADURA").assertExists()
        // 48.5 m is within a 50 m threshold
        rule.onNodeWithText("50m").performScrollTo().performClick()
        rule.onNodeWithText("ATADURA ESTABLE").assertExists()
        // At 35 m the same 48.5 m distance is out of range again.
        rule.onNodeWithText("35m").performScrollTo().performClick()
        rule.onNodeWithText("RUPTURA DE ATADURA").assertExists()
        rule.onNodeWithText("RESTABLECER").performScrollTo().performClick()
        rule.onNodeWithText("ATADURA ESTABLE").assertExists()
    }

    @Test
    fun custodyIncidentIsReported() {
        // The form lies further down the single scrollable; scrolling to its button brings the
        // whole section into view.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("REPORTAR NOVEDAD"))
        rule.onNodeWithText("DESVÍO DE RUTA").performClick()
        rule.onNodeWithText("Detalle de la novedad").performTextInput("Batería del móvil al 15% y bajando")
        // The plate is typed in lower case; the report stores it upper-cased as AB123CD.
        rule.onNodeWithText("Patente involucrada (opcional)").performTextInput("ab123cd")
        rule.onNodeWithText("REPORTAR NOVEDAD").performClick()
        val report = vm.incidentReports.value.first()
        assertEquals("NOVEDAD CUSTODIA: DESVÍO DE RUTA", report.title)
        // The DESVÍO DE RUTA category yields ALTA severity.
        assertEquals("ALTA", report.severity)
        assertTrue(report.description.contains("Patente: AB123CD"))
        // Typed text holding a '%' is carried as typed, into the report and the supervisor alert.
        assertTrue(report.description.contains("Detalle Operativo: Batería del móvil al 15% y bajando"))
        // The supervisor alert joins plate, detail and position with " | ", and the position
        // always starts with "Lat: ".
        assertTrue(vm.supervisorAlerts.value.first().contains("NOVEDAD DE CUSTODIA REGISTRADA: Patente: AB123CD | Batería del móvil al 15% y bajando | Lat: "))
    }
}
