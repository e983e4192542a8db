/*
 * Covers the intelligence screen's incident report with a camera photo, the JSON export of the
 * timeline and the resend-to-panel control. The content is set through a StateRestorationTester so
 * one flow can survive a simulated activity recreation. By default the panel is a closed port. The
 * photo case starts a local panel stub on a free port, fakes the camera app by writing a JPEG to
 * the file the dialog offered and returning RESULT_OK, then polls the stub and the database until
 * the upload is recorded. The stub process is destroyed after each case.
 */
package com.example.ui.screens

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.NadSecurityApplication
import com.example.eventually
import com.example.heldByPanel
import com.example.pointPanelAt
import com.example.resetAppSingletons
import com.example.startPanelStub
import com.example.ui.viewmodel.TacticalSecurityViewModel
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class Module5IntelligenceScreenTest {
    /**
     * An Android compose rule gives access to rule.activity, needed to inspect and answer the
     * camera intent.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
    private lateinit var vm: TacticalSecurityViewModel
    /**
     * Only the photo case starts a panel process; the others leave this null.
     */
    private var panel: Process? = null
    /**
     * Content has to be set through this tester rather than the rule, or
     * emulateSavedInstanceStateRestore has nothing to restore.
     */
    private val restoration = StateRestorationTester(rule)

    @Before
    fun setUp() {
        resetAppSingletons()
        // The panel is a closed local port: uploads fail at once.
        pointPanelAt("http://localhost:1")
        vm = TacticalSecurityViewModel(app)
        restoration.setContent { Module5IntelligenceScreen(vm) }
    }

    @After
    fun tearDown() {
        panel?.destroy()
    }

    // Real image decoding, as in the start (tools/start.sh).
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun filesAnIncidentWithACameraPhoto() {
        val port = ServerSocket(0).use { it.localPort }
        // The stub listens on the free port, and pointPanelAt then overrides the closed port set
        // in setUp.
        panel = startPanelStub(port)
        pointPanelAt("http://localhost:$port")
        // With the camera permission already granted, the attach button starts the camera intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithTag("open_incident_report_dialog_btn").performScrollTo().performClick()
        rule.onNodeWithTag("incident_title_input").performTextInput("Portón forzado")
        rule.onNodeWithTag("incident_lot_input").performScrollTo().performTextInput("Lote 12")
        rule.onNodeWithTag("incident_description_input").performScrollTo().performTextInput("Cerradura rota")
        rule.onNodeWithTag("attach_photo_btn").performScrollTo().performClick()
        // The camera app writes the photo to the file the dialog handed it through FileProvider.
        val camera = shadowOf(rule.activity).nextStartedActivityForResult.intent
        // The phone turns while the camera app is open: the activity is recreated, and the form with it.
        restoration.emulateSavedInstanceStateRestore()
        // The intent captured before the restore still names the output file, so the form must
        // keep that pending file across recreation.
        val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The Uri comes from the app's FileProvider authority, the package name followed by
        // ".fotos".
        assertEquals("${app.packageName}.fotos", output.authority)
        // The file lives under filesDir/evidencias and is named after the Uri's last segment;
        // writing there stands in for the camera app.
        val photo = File(File(app.filesDir, "evidencias"), output.lastPathSegment!!)
        // A real 40×30 JPEG, so native graphics can decode it and build a thumbnail.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The result carries an empty Intent: the photo is found through the output file, not
        // through the result data.
        shadowOf(rule.activity).receiveResult(camera, Activity.RESULT_OK, Intent())
        // The evidence badge showing after the restore proves the restored form still knows about
        // the photo.
        rule.onNodeWithText("EVIDENCIA ADJUNTA").assertExists()
        rule.onNodeWithTag("submit_incident_report_btn").performClick()

        // The stored report keeps title, text and photo (the table has no category or lot column).
        val report = vm.incidentReports.value.first()
        assertEquals("Portón forzado", report.title)
        // The report the screen files keeps the chosen type and the typed lot.
        assertEquals("INTRUSIÓN PERIMETRAL", report.category)
        assertTrue(report.sectorLot.startsWith("Lote 12"))
        assertEquals(photo.absolutePath, report.photoUri)
        // The panel receives it with the photo's JPEG thumbnail, and the report is stored as sent.
        val held = eventually({ heldByPanel(port, "novedad")[report.reportId] }) { it != null }!!
        assertEquals("image/jpeg", held.getJSONArray("attachments").getJSONObject(0).getString("tipo"))
        // The stored row moves to ENVIADO_PANEL only after the upload succeeds, so this waits for
        // it too.
        eventually({ app.database.incidentReportDao().getAllIncidentReports().first().single().syncStatus }) { it == "ENVIADO_PANEL" }
    }

    @Test
    fun exportsTheTimelineAsJson() {
        // A panic adds an alert whose id the exported JSON must contain.
        vm.triggerHighPriorityPanic()
        rule.onNodeWithTag("generate_json_audit_report_btn").performClick()
        rule.onNodeWithText("COPIAR").performClick()
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.contains(vm.panicAlerts.value.first().alertId))
    }

    @Test
    fun resendKeepsSendingOnAndResends() {
        // The resend control switches sending on and writes a timeline entry first.
        rule.onNodeWithText("REENVIAR AL PANEL").performScrollTo().performClick()
        assertTrue(vm.isCloudSyncOnline.value)
        assertEquals("Reenvío al panel solicitado", vm.forensicTimeline.value.first().title)
    }
}
