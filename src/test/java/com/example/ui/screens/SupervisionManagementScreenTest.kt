/*
 * Drives the supervision screen's tabs: post assignment, shift changes, days off, handovers,
 * inspections, CSV export and import, and fleet dispatch. Most cases first insert two free guards
 * and one uncovered post into the app database. They then wait until the ViewModel's flows show
 * all three rows. Each control is reached by switching tab and scrolling to its tag. Results
 * written through the database are polled, while those held in memory are read at once.
 */
package com.example.ui.screens

import android.content.ClipboardManager
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.data.local.SecurityGuardEntity
import com.example.data.local.SecurityPostEntity
import com.example.eventually
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupervisionManagementScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel

    @Before
    fun setUp() {
        resetAppSingletons()
        // The panel is a closed local port: the supervisor alerts' upload fails at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        rule.setContent { SupervisionManagementScreen(vm) }
    }

    // Two free guards and one uncovered post, stored where the app keeps them.
    private fun staff() = runBlocking {
        // Both guards are DISPONIBLE; G-1 is inserted first.
        app.database.securityGuardDao().insertGuard(SecurityGuardEntity("G-1", "Ana Paz", "25000111", "RONDIN", "", "", "MAÑANA", "DISPONIBLE", "381", 4.8f, "Norte", "VHF-1"))
        app.database.securityGuardDao().insertGuard(SecurityGuardEntity("G-2", "Luis Sosa", "26000222", "RONDIN", "", "", "MAÑANA", "DISPONIBLE", "382", 4.8f, "Norte", "VHF-1"))
        // P-1 starts DESCUBIERTO, with no guard assigned.
        app.database.securityPostDao().insertPost(SecurityPostEntity("P-1", "Garita Norte", "FIJO", "", "", "DESCUBIERTO", "VHF-1", "MAÑANA", 5f, 0, "Acceso"))
        // Two guards plus one post make 3 rows, which is only reached if the tables were empty
        // after the reset.
        eventually({ vm.securityGuards.value.size + vm.securityPosts.value.size }) { it == 3 }
    }

    /**
     * Tab tags are built from the enum name, so renaming a SupervisionSubTab value changes its
     * tag.
     */
    private fun tab(tab: SupervisionSubTab) = rule.onNodeWithTag("supervision_tab_${tab.name}").performScrollTo().performClick()

    /**
     * Scrolling the container composes the node; performScrollTo then brings it fully into view
     * before the click.
     */
    private fun tap(tag: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(tag))
        rule.onNodeWithTag(tag).performScrollTo().performClick()
    }

    @Test
    fun assignsAPostChangesAShiftAndGivesADayOff() {
        staff()
        tab(SupervisionSubTab.POST_CONTROL)
        // With two free guards, assigning P-1 picks G-1.
        tap("btn_assign_post_P-1")
        // The assignment is written to the database, so the post and guard rows are polled until
        // they reflect it.
        eventually({ vm.securityPosts.value.single() }) { it.coverageStatus == "CUBIERTO" && it.assignedGuardId == "G-1" }
        eventually({ vm.securityGuards.value.first { it.guardId == "G-1" } }) { it.status == "EN_PUESTO" }
        tab(SupervisionSubTab.STAFF_SHIFTS)
        // Guard, shift type and apply are chosen in that order.
        tap("shift_guard_G-2")
        tap("shift_type_NOCHE")
        tap("btn_apply_shift")
        eventually({ vm.securityGuards.value.first { it.guardId == "G-2" } }) { it.currentShift == "NOCHE" }
        tap("btn_franco_G-1")
        eventually({ vm.securityGuards.value.first { it.guardId == "G-1" } }) { it.status == "DE_FRANCO" }
    }

    @Test
    fun signsAHandover() {
        staff()
        tab(SupervisionSubTab.HANDOVERS)
        tap("btn_new_handover")
        // G-2 is the incoming guard; the post name comes from Garita Norte, the only post.
        rule.onNodeWithTag("handover_guard_G-2").performScrollTo().performClick()
        rule.onNodeWithText("Firmar y Sellar Relevo").performClick()
        val handover = vm.guardHandovers.value.single()
        assertEquals("Garita Norte", handover.postName)
        assertEquals("Luis Sosa", handover.incomingGuardName)
        assertTrue(handover.cryptoSeal.isNotEmpty())
    }

    @Test
    fun savesAnInspectionAndALowScoreRaisesAnAlert() {
        staff()
        tab(SupervisionSubTab.AUDIT_INSPECTIONS)
        tap("btn_new_inspection")
        // Each rating row is scrolled into the dialog by its label (the chips sit in a row of their own).
        mapOf("Uniforme" to "uniform", "Vigilancia" to "vigilance", "Equipamiento" to "equipment", "Limpieza" to "cleanliness").forEach { (label, key) ->
            rule.onNodeWithText(label).performScrollTo()
            // Rates each of the four aspects 2; the average (2+2+2+2)/4 gives an overall score of
            // 2.0, low enough for the alert.
            rule.onNodeWithTag("rating_${key}_2").performClick()
        }
        rule.onNodeWithText("Guardar Acta").performClick()
        assertEquals(2.0f, vm.supervisorInspections.value.single().overallScore)
        assertTrue(vm.supervisorAlerts.value.first().contains("PUNTUACIÓN BAJA"))
    }

    @Test
    fun exportsAndImportsSheetsCsv() {
        staff()
        tab(SupervisionSubTab.GOOGLE_SHEETS_SYNC)
        // The export copies CSV to the clipboard with the guard id, the quoted name, then the DNI.
        tap("btn_export_ASISTENCIA_Y_HORAS")
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.lines().any { it.startsWith("G-1,\"Ana Paz\",25000111,RON") })
        tap("btn_open_import")
        // A header and one row give one imported schedule, with shift type NOCHE.
        rule.onNodeWithTag("field_import_csv").performTextInput(
            "ID_Turno,Legajo_Guardia,Nombre_Guardia,ID_Puesto,Nombre_Puesto,Fecha,Tipo_Turno\nSCH-1,G-1,Ana Paz,P-1,Garita Norte,2026-09-21,NOCHE"
        )
        rule.onNodeWithText("Procesar e Importar").performClick()
        assertEquals("NOCHE", vm.shiftSchedules.value.single().shiftType)
        assertEquals("Se importaron con éxito 1 registros desde la planilla de Google Sheets / Excel.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dispatchesATrackedUnitFromItsCard() {
        // No staff rows are needed: the unit card comes from the fleet the ViewModel tracks from
        // the start.
        tap("btn_dispatch_MOTO-PATRULLA-01")
        val unit = vm.trackedFleetUnits.value.first { it.unitId == "MOTO-PATRULLA-01" }
        assertEquals("RESPUESTA_ALARMA", unit.status)
        // The card dispatches to a fixed sector, Sector Perímetro Norte.
        assertEquals("Sector Perímetro Norte", unit.assignedSector)
        assertEquals("Móvil despachado a Sector Norte", ShadowToast.getTextOfLatestToast())
    }
}
