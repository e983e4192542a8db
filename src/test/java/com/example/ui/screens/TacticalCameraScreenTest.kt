/*
 * Drives TacticalCameraScreen through its visible Spanish labels in a Robolectric Compose test and
 * checks what the clicks change on a real TacticalSecurityViewModel. Each test resets the app
 * singletons, points the panel at a closed port, builds a fresh ViewModel and composes the screen
 * around it. Teardown then cancels the ViewModel's scope. One test runs the bodycam procedure from
 * start to close and saves it. The other seals a photo with a filter, notes and a GPS fix, then
 * reads the sealed details back off the screen.
 */
package com.example.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.gpsFix
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen composes the whole list, evidence records included.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TacticalCameraScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        // This runs before the ViewModel below is built, so the ViewModel starts from the reset
        // state and not from an earlier test's leftovers.
        resetAppSingletons()
        // The panel is a closed local port: the report's upload fails at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        // The screen gets this same vm, so the asserts read the very state that the clicks change.
        rule.setContent { TacticalCameraScreen(vm) }
    }

    // The ViewModel's database observers stop here, before the next test closes this database.
    @After
    fun tearDown() = vm.viewModelScope.cancel()

    @Test
    fun bodycamProcedureStartsAndStopsWithAnEvidenceRecord() {
        // The count is taken first so the check below expects exactly one more record, however
        // many already exist.
        val before = vm.bodycamEvidenceRecords.value.size
        rule.onNodeWithText("INICIAR PROCEDIMIENTO DE GRABACIÓN TÁCTICA").performClick()
        assertTrue(vm.bodycamState.value.isProcedureActive)
        rule.onNodeWithText("TERMINAR REGISTRO / GENERAR FORENSE SHA-256").performClick()
        // The stop button alone does not end the procedure here; this close-and-save click comes
        // before the procedure is checked as inactive.
        rule.onNodeWithText("CERRAR & GUARDAR").performClick()
        assertFalse(vm.bodycamState.value.isProcedureActive)
        val records = vm.bodycamEvidenceRecords.value
        assertEquals(before + 1, records.size)
        // The new record is taken as the first in the list, and its id must be shown on screen.
        rule.onNodeWithText(records.first().recordId).assertExists()
    }

    @Test
    fun photoEvidenceIsSealedWithTheChosenFilter() {
        // The fix is set before capture so the sealed report carries it, shown below as -34.60000,
        // -58.38000 with altitude 0.0.
        gpsFix(-34.6, -58.38)
        rule.onNodeWithText("VISIÓN NOCTURNA (NVG)").performClick()
        rule.onNodeWithText("Notas de la evidencia").performTextInput("Portón forzado")
        rule.onNodeWithText("CAPTURAR EVIDENCIA (SELLO SHA-256)").performClick()
        val report = vm.incidentReports.value.first()
        assertEquals("EVIDENCIA FOTOGRÁFICA: VISIÓN NOCTURNA (NVG)", report.title)
        // A SHA-256 digest is 32 bytes, and written as two hex digits per byte it is 64
        // characters.
        assertEquals(64, report.forensicHash.length)
        rule.onNodeWithText("SHA-256: ${report.forensicHash}").assertExists()
        // The chosen filter and the 1.0x zoom share one line of the record.
        rule.onNodeWithText("VISIÓN NOCTURNA (NVG) · ZOOM 1.0x").assertExists()
        rule.onNodeWithText("GPS: -34.60000, -58.38000 · ALT 0.0 m").assertExists()
        rule.onNodeWithText("Portón forzado").assertExists()
    }
}
