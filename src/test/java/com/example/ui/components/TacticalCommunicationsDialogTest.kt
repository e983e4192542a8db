/*
 * Tests the tactical communications dialog on a TacticalSecurityViewModel built after
 * resetAppSingletons. One test opens it on a FragmentActivity and unlocks it through the biometric
 * prompt. The other unlocks it through the view model, types a message and sends it. The panel
 * address points at a closed port, so nothing reaches a real server.
 */
package com.example.ui.components

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class TacticalCommunicationsDialogTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        // Clears app singletons left by earlier tests before the view model is built on them.
        resetAppSingletons()
        // The panel is a closed local port: the message's upload fails at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
    }

    @Test
    fun unlocksWithBiometrics() {
        // The fingerprint prompt needs a FragmentActivity host.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The content goes on the activity itself, not through rule.setContent, so the prompt gets
        // its FragmentActivity host.
        host.get().setContent { TacticalCommunicationsDialog(vm, onDismiss = {}) }
        rule.onNodeWithTag("authenticate_tactical_comms_btn").performClick()
        // The idle before authenticating lets the prompt appear. The idle after it delivers the
        // result that unlocks the view model.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.isTacticalCommsUnlocked.value)
        // Destroys the activity so it doesn't outlive this test.
        host.destroy()
    }

    @Test
    fun sendsAMessageOnceUnlocked() {
        // Unlocking directly skips the biometric step, so the input and send button can be reached
        // at once.
        vm.setTacticalCommsUnlocked(true)
        rule.setContent { TacticalCommunicationsDialog(vm, onDismiss = {}) }
        rule.onNodeWithTag("tactical_comms_input").performTextInput("Sin novedad en garita")
        rule.onNodeWithTag("tactical_comms_send_btn").performClick()
        // The list is read right after the click, so the message must be added before any upload
        // answer.
        assertEquals("Sin novedad en garita", vm.tacticalCommsMessages.value.first().messageText)
    }
}
