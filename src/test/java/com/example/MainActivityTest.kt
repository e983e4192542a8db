/*
 * Drives MainActivity under Robolectric the way a user would, from the biometric gate through the
 * dashboard and its full-screen layers. Before each test, setUp rebuilds the app singletons and
 * points the panel at a port nobody listens on, and only then builds the activity. enter passes
 * the gate and skips licence activation. Most tests then use whether the dashboard header exists
 * to tell which layer is on top.
 */
package com.example

import android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.ui.viewmodel.TacticalModule
import com.example.ui.viewmodel.TacticalSecurityViewModel
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

/** The app as the user starts it: MainActivity, its biometric gate, the dashboard and its full-screen gates. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h640dp-xhdpi")
class MainActivityTest {
    @get:Rule val rule = createComposeRule()
    /**
     * This is the same Application that resetAppSingletons and pointPanelAt act on.
     */
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var main: ActivityController<MainActivity>
    /**
     * vm comes from the activity's own ViewModelProvider, so calling its methods changes what this
     * screen shows.
     */
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        // This has to run before the activity is built, so the singletons and the database are
        // created again on this test's app.
        resetAppSingletons()
        // ServerSocket(0) takes a free port and use closes it right away, so any panel connection
        // made during the test fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        pointPanelAt("http://localhost:$closedPort")
        // setup() takes the activity through create, start, resume and visible, so the gate is
        // composed before any test step.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        vm = ViewModelProvider(main.get())[TacticalSecurityViewModel::class.java]
    }

    @After
    fun tearDown() {
        // The lifecycle is wound down in reverse, and the looper is then drained so work posted
        // during destroy runs within this test.
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Main-looper tasks such as prompt callbacks and posted work run first, and then Compose is
     * waited on until it settles.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    /** The user lays a recognised finger on the sensor the gate asks for at start. */
    private fun enter() {
        // This first idle lets the gate open its prompt, so there is a current session to
        // authenticate.
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // No licence key is stored on a new phone, so the activation dialog comes up; the user leaves it for later.
        rule.onNodeWithText("INGRESAR DESPUÉS").performClick()
        idle()
    }

    /**
     * This header text is shown only while the dashboard is the visible layer.
     */
    private fun header() = rule.onNodeWithText("N.A.D. SECURITY")

    @Test
    fun biometricGateShowsFirstAndLetsTheUserIn() {
        // Before any authentication, the gate's button is present and the dashboard is not.
        rule.onNodeWithText("INICIAR ACCESO BIOMÉTRICO").assertExists()
        header().assertDoesNotExist()
        enter()
        header().assertExists()
    }

    @Test
    fun pinFallbackLetsInOnlyOnceTheDevicePinIsEntered() {
        idle()
        // The user turns down the fingerprint prompt that the gate opens at start, then asks for the PIN.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelado")
        idle()
        rule.onNodeWithText("USAR PIN DE SEGURIDAD").performClick()
        idle()
        // Choosing the PIN alone does not let the user in.
        header().assertDoesNotExist()
        // The prompt now on screen must allow exactly DEVICE_CREDENTIAL; a prompt that also
        // allowed biometrics would fail this check.
        assertEquals(DEVICE_CREDENTIAL, ShadowBiometricPrompt.getCurrentPrompt()?.allowedAuthenticators)
        enter()
        header().assertExists()
    }

    @Test
    fun dashboardShowsItsBarsAndOpensEveryModule() {
        enter()
        header().assertExists()
        // With no time advanced, the dead-man countdown still shows its full 03:00.
        rule.onNodeWithText("HOMBRE MUERTO 03:00").assertExists()
        val opens = mapOf(
            TacticalModule.PATROL to "MÓDULO 1: PATRULLAS Y RONDINES",
            TacticalModule.ACCESS to "MÓDULO 2: CONTROL DE ACCESOS Y VISITAS",
            TacticalModule.MOTORISTA to "Patrulla Motorizada y Flota",
            TacticalModule.INTELLIGENCE to "MÓDULO 5: INTELIGENCIA Y AUDITORÍA",
            TacticalModule.VIP_SHIELD to "Custodia VIP y Pánico",
            TacticalModule.CONVOY to "Convoy y Atadura Virtual",
            TacticalModule.SOC_DASHBOARD to "N.A.D. SOC - SECURITY OPERATIONS CENTER",
            TacticalModule.RADIO_VHF to "SISTEMA DE RADIO VHF TÁCTICO",
            TacticalModule.CAMERA_TACTICAL to "Evidencia Fotográfica y Bodycam",
            TacticalModule.SECURITY_MATRIX to "MATRICES OPERATIVAS DE SEGURIDAD",
            TacticalModule.FIELD_CONTROL to "Registro y Evidencia en Terreno",
            TacticalModule.SUPERVISION to "N.A.D. SUPERVISIÓN Y GESTIÓN",
        )
        // For each of the 12 modules, its shortTitle button is scrolled into view and clicked.
        // Because a heading may appear in more than one node, onFirst is used, and the module name
        // is the failure message.
        opens.forEach { (module, text) ->
            rule.onNodeWithText(module.shortTitle).performScrollTo().performClick()
            idle()
            rule.onAllNodesWithText(text).onFirst().assertExists("$module")
        }
    }

    @Test
    fun highPriorityPanicTakesTheScreenUntilDismissed() {
        enter()
        // The panic is raised through the ViewModel and not through the UI.
        vm.triggerHighPriorityPanic()
        idle()
        rule.onNodeWithText("🚨 PÁNICO DE ALTA PRIORIDAD").assertExists()
        header().assertDoesNotExist()
        // VER DASHBOARD only hides the panic screen; the emergency stays active afterwards.
        rule.onNodeWithText("VER DASHBOARD").performClick()
        idle()
        header().assertExists()
        assertTrue(vm.isEmergencyActive.value)
    }

    @Test
    fun stealthModeBlacksOutUntilReleased() {
        enter()
        // Stealth mode hides the dashboard, and only a 2500 ms long press anywhere on the root
        // brings it back.
        rule.onNodeWithContentDescription("Modo sigilo").performClick()
        idle()
        header().assertDoesNotExist()
        rule.onRoot().performTouchInput { longClick(durationMillis = 2500) }
        idle()
        header().assertExists()
    }

    @Test
    fun vestLockCoversTheDashboard() {
        enter()
        vm.toggleVestLock(true)
        idle()
        rule.onNodeWithText("MODO CHALECO ACTIVO").assertExists()
        header().assertDoesNotExist()
        // The vest lock is released only by a long press on the node described as "Mantener para
        // desbloquear".
        rule.onNodeWithContentDescription("Mantener para desbloquear").performTouchInput { longClick(durationMillis = 2500) }
        idle()
        header().assertExists()
    }

    @Test
    fun heartbeatResetsTheDeadManCountdown() {
        enter()
        // idleFor moves the main looper's clock forward 5 s, so the countdown goes from 03:00 to
        // 02:55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        idle()
        rule.onNodeWithText("HOMBRE MUERTO 02:55").assertExists()
        rule.onNodeWithText("ESTOY BIEN").performClick()
        idle()
        rule.onNodeWithText("HOMBRE MUERTO 03:00").assertExists()
    }

    @Test
    fun syncToggleChangesTheHeader() {
        enter()
        // A substring match is used because the sync label carries more text; clicking it switches
        // the header to the no-send state.
        rule.onNodeWithText("PANEL EN LÍNEA", substring = true).performClick()
        idle()
        rule.onNodeWithText("SIN ENVÍO", substring = true).assertExists()
    }
}
