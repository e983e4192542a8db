/*
 * Checks the motorcycle patrol screen's unit dispatch and its checkpoint marking by code. Each
 * case composes the screen itself, so the checkpoint case can first set a GPS fix and create a
 * checkpoint through the ViewModel. Elements are brought into view by scrolling the screen's
 * single scrollable to their text. Marking is awaited because the log is filled asynchronously.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.eventually
import com.example.gpsFix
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
class MotorcyclePatrolScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        vm = TacticalSecurityViewModel(app)
    }

    /**
     * onNode needs exactly one scrollable node on screen.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun dispatchesAUnitToASector() {
        rule.setContent { MotorcyclePatrolScreen(vm) }
        scrollTo("Sector de destino")
        rule.onNodeWithText("Sector de destino").performTextInput("Lote 142")
        scrollTo("MOTO-01 · Sgt. Andrés Ruiz")
        // Relies on the first DESPACHAR button in the tree belonging to the MOTO-PATRULLA-01 card.
        rule.onAllNodesWithText("DESPACHAR").onFirst().performClick()
        val unit = vm.trackedFleetUnits.value.first { it.unitId == "MOTO-PATRULLA-01" }
        assertEquals("RESPUESTA_ALARMA", unit.status)
        assertEquals("Lote 142", unit.assignedSector)
    }

    @Test
    fun checkpointByCodeIsMarkedWithAFixNearThePoint() {
        gpsFix(-26.8241, -65.2226)
        // The checkpoint is created at the current fix, and returns true when added.
        assertTrue(vm.agregarPuntoAqui("Lote 88", "Oeste"))
        val code = vm.availableCheckpoints.value.single().code
        // The second fix is a couple of metres from the first (0.00002° of latitude is about 2.2
        // m), close enough to mark the point.
        gpsFix(-26.82412, -65.22261)
        rule.setContent { MotorcyclePatrolScreen(vm) }
        scrollTo("MARCAR PUNTO")
        rule.onNodeWithText("Código del punto").performTextInput(code)
        rule.onNodeWithText("MARCAR PUNTO").performClick()
        // Waits for the log entry bearing the checkpoint's name.
        eventually({ vm.patrolLogs.value }) { logs -> logs.any { it.checkpointName == "Lote 88" } }
    }
}
