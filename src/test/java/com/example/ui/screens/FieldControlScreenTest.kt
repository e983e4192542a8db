/*
 * Renders FieldControlScreen over a fresh TacticalSecurityViewModel and clicks its controls by
 * their visible text. The view model's state flows must reflect each click. A quick capture with a
 * note plus a doubt point must yield two captures, one critical breadcrumb and an active doubt
 * buffer. The recording button must start recording and then stop it.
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

@RunWith(RobolectricTestRunner::class)
class FieldControlScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // The view model is built after the reset, so it starts with no captures, breadcrumbs or
        // recording.
        vm = TacticalSecurityViewModel(app)
        rule.setContent { FieldControlScreen(vm) }
    }

    /**
     * Scrolls the screen's first scrollable node to the node with this text, so the later find by
     * text works on controls below the visible area.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun quickCaptureAndDoubtPoint() {
        scrollTo("CAPTURA DE NOVEDAD RÁPIDA (SELLO OSD)")
        rule.onNodeWithText("Nota de la novedad rápida (opcional)").performTextInput("Portón 3 abierto")
        rule.onNodeWithText("CAPTURA DE NOVEDAD RÁPIDA (SELLO OSD)").performClick()
        rule.onNodeWithText("DUDA / PUNTO DE INTERÉS").performClick()
        val captures = vm.fieldNoveltyCaptures.value
        // Of the two captures, index 0 is the doubt point and index 1 the noted quick capture, so
        // the newest capture comes first.
        assertEquals(2, captures.size)
        assertTrue(captures[0].isCriticalPoint)
        assertEquals("Portón 3 abierto", captures[1].note)
        // single() requires exactly one breadcrumb: the doubt point adds one and the quick capture
        // adds none.
        assertTrue(vm.fieldBreadcrumbs.value.single().isCriticalPoint)
        assertTrue(vm.isDoubtBufferActive.value)
    }

    @Test
    fun recordingStartsAndStops() {
        scrollTo("INICIAR GRABACIÓN")
        rule.onNodeWithText("INICIAR GRABACIÓN").performClick()
        assertTrue(vm.isFieldRecording.value)
        // Once recording starts, the same button shows the stop text.
        rule.onNodeWithText("DETENER GRABACIÓN").performClick()
        assertFalse(vm.isFieldRecording.value)
    }
}
