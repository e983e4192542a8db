package com.example.ui.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.gpsFix
import com.example.model.TacticalCheckpoint
import com.example.resetAppSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TacticalSecurityViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        vm = TacticalSecurityViewModel(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val punto = TacticalCheckpoint("CP-01", "Portón Norte", "Norte", -26.8241, -65.2226)

    @Test
    fun checkpointNeedsAFreshAccurateRealFixNearThePoint() {
        gpsFix(-26.8241, -65.2226, mock = true)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("GPS falso"))
        gpsFix(-26.8241, -65.2226, ageMs = 120_000)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("desactualizada"))
        gpsFix(-26.8241, -65.2226, accuracy = 80f)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("impreciso"))
        gpsFix(-26.8300, -65.2226)
        assertFalse(vm.registerCheckpoint(punto))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No estás en Portón Norte"))
        gpsFix(-26.82412, -65.22261)
        assertTrue(vm.registerCheckpoint(punto))
        idle()
        assertEquals("Portón Norte", vm.patrolLogs.value.first().checkpointName)
    }
}
