/*
 * Drives the access screen through four flows and checks the ViewModel state and on-screen text
 * each one leaves behind: authorising a visitor, refusing a blacklisted one, a contractor's entry
 * and exit, and unlocking the masked entry log. Each flow fills fields by their labels and presses
 * a button. A simulated fingerprint then completes the biometric prompt before anything is
 * recorded. Setup resets the app singletons and points entries at a panel nobody listens on. It
 * then builds a fresh ViewModel and composes the screen into a FragmentActivity that the Compose
 * rule does not own.
 */
package com.example.ui.screens

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.model.AccessCategory
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** The access screen in a FragmentActivity (its biometric prompts need one), tall enough to show every item. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class Module2AccessScreenTest {
    /**
     * An empty compose rule owns no activity: content is set on the host below, and the rule is
     * only used to find nodes and wait for idle.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel
    /**
     * Built here but only created, started and resumed by setup() in setUp, and torn down in
     * tearDown.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java)

    @Before
    fun setUp() {
        resetAppSingletons()
        // Entries go to the panel: here a closed local port.
        val closedPort = ServerSocket(0).use { it.localPort }
        pointPanelAt("http://localhost:$closedPort")
        vm = TacticalSecurityViewModel(app)
        // The ViewModel is created before the content so the screen observes this instance;
        // setContent needs the activity that setup() has just created.
        host.setup().get().setContent { Module2AccessScreen(vm) }
    }

    // The activity is taken down and its last main-thread work run while this test's Compose is
    // still up: a focused text field left behind otherwise keeps the next test's Compose from idling.
    @After
    fun tearDown() {
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fields are found by their label text, so renaming a label on screen breaks every caller.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    /**
     * Fills the three fields every category shares; only the DNI varies, since it decides whether
     * the blacklist alert appears.
     */
    private fun visitor(dni: String) {
        type("DNI del visitante", dni)
        type("Nombre y apellido", "Ana Paz")
        type("Lote de destino", "Lote 12")
    }

    /**
     * The first idle runs the posted work that shows the prompt, so a session exists to
     * authenticate; the second delivers the success callback; waitForIdle lets Compose recompose
     * with the result.
     */
    private fun confirmFingerprint() {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    @Test
    fun authorisesAVisitorAndShowsThePass() {
        visitor("30111222")
        type("Patente", "AB123CD")
        rule.onNodeWithText("AUTORIZAR INGRESO (BIOMÉTRICO)").performClick()
        confirmFingerprint()
        // single() also asserts that exactly one record was written.
        val entry = vm.extendedAccessRecords.value.single()
        assertEquals(listOf("ADMITIDO_EN_PREDIO", "AB123CD", "Propietario / Residente"), listOf(entry.status, entry.vehiclePlate, entry.authorizedBy))
        // An authorised visitor also adds an APPROVED ledger entry; the refusal below leaves the
        // ledger empty.
        assertEquals("APPROVED", vm.accessLedger.value.single().status)
        rule.onNodeWithText("Visitante: Ana Paz (DNI 30111222)").assertExists()
    }

    @Test
    fun refusesABlacklistedVisitor() {
        // With this DNI the screen shows the blacklist alert as soon as the fields are filled,
        // before any button is pressed.
        visitor("20.345.678")
        rule.onNodeWithText("ALERTA LISTA NEGRA: ALTO").assertExists()
        rule.onNodeWithText("REGISTRAR RECHAZO EN SOC").performClick()
        confirmFingerprint()
        assertEquals("DENEGADO_LISTA_NEGRA", vm.extendedAccessRecords.value.single().status)
        assertTrue(vm.accessLedger.value.isEmpty())
        assertTrue(ShadowToast.showedToast("Atención: PERSONA EN LISTA NEGRA. ACCESO DENEGADO DE INMEDIATO."))
    }

    @Test
    fun registersAContractorWithRetainedDocumentAndTheirExit() {
        // Choosing the construction category shows the Empresa and Herramientas fields used below.
        rule.onNodeWithText(AccessCategory.OBRA_CONSTRUCCION.title).performClick()
        visitor("30111222")
        type("Empresa", "Obras SA")
        type("Herramientas declaradas", "Taladro")
        // onNode fails unless exactly one toggleable node exists, so this category's form must
        // show a single switch, the retained-document one.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithTag("single_tap_authorize_btn").performClick()
        confirmFingerprint()
        val entry = vm.extendedAccessRecords.value.single()
        assertEquals(listOf(AccessCategory.OBRA_CONSTRUCCION, "Obras SA", "Taladro", true), listOf(entry.category, entry.company, entry.toolsDeclared, entry.hasDocRetained))

        // The exit updates the same record rather than adding one: single() still holds, the
        // status becomes EGRESADO and the document is marked returned.
        rule.onNodeWithText("REGISTRAR SALIDA Y DEVOLVER DOCUMENTO").performClick()
        val exit = vm.extendedAccessRecords.value.single()
        assertEquals("EGRESADO", exit.status)
        assertFalse(exit.hasDocRetained)
    }

    @Test
    fun unlocksTheEntryLogWithAFingerprint() {
        // The entry is made through the ViewModel, without the screen or a fingerprint, so only
        // the log's unlock goes through the prompt.
        vm.onDniChanged("30111222")
        vm.onNameChanged("Ana Paz")
        vm.authorizeCurrentVisitor()
        // The locked log masks each word of the name to its first two letters: "Ana Paz" shows as
        // "An*** Pa***".
        rule.onNodeWithText("An*** Pa***").assertExists()
        rule.onNodeWithText("DESBLOQUEAR").performClick()
        confirmFingerprint()
        assertTrue(vm.isEntryLogsBiometricallyUnlocked.value)
        // Once unlocked, the full name replaces the masked one.
        rule.onNodeWithText("Ana Paz").assertExists()
    }
}
