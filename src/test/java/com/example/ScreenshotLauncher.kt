package com.example

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt


/**
 * The start, not a test (its name doesn't match Surefire's *Test pattern): tools/start.sh runs it. It
 * launches MainActivity under Robolectric as Android would, with the panel setting pointing at
 * -Dlaunch.panel, and saves what the screen shows as PNG files in target/screenshots/: the first
 * screen, then one after each tap of the labels in -Dlaunch.taps ("|"-separated, tapped in order like
 * the user's finger). A fingerprint prompt that is showing takes the user's finger (recognised).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp-xhdpi")
class ScreenshotLauncher {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<NadSecurityApplication>()
        System.getProperty("launch.panel")?.takeIf { it.isNotBlank() }?.let {
            pointPanelAt(it)
        }
        // The user allows the permissions the app asks for at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val out = File(System.getProperty("launch.out", "target/screenshots"))
        out.mkdirs()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            save(scenario, File(out, "00-inicio.png"))
            System.getProperty("launch.taps", "").split("|").map { it.trim() }.filter { it.isNotEmpty() }
                .forEachIndexed { i, label ->
                    rule.onAllNodesWithText(label, substring = true).onFirst().apply { runCatching { performScrollTo() } }.performClick()
                    settle()
                    runCatching { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
                    settle()
                    save(scenario, File(out, "%02d-%s.png".format(i + 1, label.replace(Regex("[^A-Za-z0-9]+"), "_"))))
                }
        }
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        rule.waitForIdle()
    }

    // Compose's captureToImage() waits for a draw pass Robolectric never runs, so every window (the
    // activity's, then dialogs over it, dimmed behind) is drawn into one bitmap directly.
    private fun save(scenario: ActivityScenario<MainActivity>, file: File) {
        settle()
        scenario.onActivity { activity: Activity ->
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (view in WindowManagerGlobal.getInstance().windowViews) {
                val params = view.layoutParams as? WindowManager.LayoutParams
                if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                view.draw(canvas)
                canvas.restore()
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("ScreenshotLauncher: ${file.path}")
    }
}
