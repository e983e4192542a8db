package com.example.ui.screens

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.data.CampoConfig
import com.example.resetAppSingletons
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

// A phone-sized screen: Robolectric's default one is too short for the gate with its PIN field.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class BiometricAuthGateScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private var entered = false

    @Before
    fun setUp() {
        resetAppSingletons()
    }

    @Test
    fun entersWithBiometrics() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().setContent { BiometricAuthGateScreen(onAuthenticated = { entered = true }) }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(entered)
        host.destroy()
    }

    /** Hosted where no fingerprint prompt can be shown: only the guard's disarm PIN lets in. */
    @Test
    fun pinFallbackNeedsTheGuardsDisarmPin() {
        rule.setContent { BiometricAuthGateScreen(onAuthenticated = { entered = true }) }
        rule.onNodeWithText("Aviso: Biometría no disponible", substring = true).assertExists()
        rule.onNodeWithText("USAR PIN DE SEGURIDAD").performClick()
        rule.onNodeWithTag("biometric_entry_pin_input").performTextInput("1234")
        rule.onNodeWithText("USAR PIN DE SEGURIDAD").performClick()
        rule.onNodeWithText("PIN SIN CONFIGURAR", substring = true).assertExists()
        CampoConfig.getInstance(app).apply { pinDesarme = "1234"; pinCoaccion = "9876" }
        rule.onNodeWithTag("biometric_entry_pin_input").performTextReplacement("9876")
        rule.onNodeWithText("USAR PIN DE SEGURIDAD").performClick()
        rule.onNodeWithText("Aviso: PIN INCORRECTO").assertExists()
        assertFalse(entered)
        rule.onNodeWithTag("biometric_entry_pin_input").performTextReplacement("1234")
        rule.onNodeWithText("USAR PIN DE SEGURIDAD").performClick()
        assertTrue(entered)
    }
}
