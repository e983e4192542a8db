/*
 * Calls promptIdentityVerification twice on one FragmentActivity, once with the biometric
 * manager's shadow reporting that it can't authenticate and once reporting that it can. The first
 * call must reach the error callback with the unavailable text. The second must reach the success
 * callback once the shadow prompt's session is authenticated.
 */
package com.example.security

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class TacticalBiometricSecurityTest {

    @Test
    fun promptReportsMissingBiometricsAndPassesARecognisedOperator() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var passed = false
        var error: String? = null
        // The Robolectric shadow lets the test set what the activity's BiometricManager reports.
        val biometrics = Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java))

        biometrics.setCanAuthenticate(false)
        TacticalBiometricSecurity.promptIdentityVerification(activity, "N.A.D.", "Verifique identidad", { passed = true }, { error = it })
        assertEquals("Sensor biométrico no disponible", error)

        biometrics.setCanAuthenticate(true)
        TacticalBiometricSecurity.promptIdentityVerification(activity, "N.A.D.", "Verifique identidad", { passed = true }, { error = it })
        // The first idle lets the prompt be shown before the session is authenticated. The second
        // idle delivers the success callback on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(passed)
    }
}
