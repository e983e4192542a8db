/*
 * Shows the full-screen vest lock. While it is shown it dims the activity window and restores the
 * earlier brightness when it leaves, turns a held press on the lock into an unlock after two
 * seconds, and runs a two-step stop whose confirm row falls back after six seconds. Two remembered
 * states drive this: isHoldingUnlock is written by the press handler and keys the unlock timer,
 * and stopConfirmStep switches between the stop button and the confirm row and keys the reset
 * timer.
 */
package com.example.ui.components

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.TacticalBodycamState
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary
import kotlinx.coroutines.delay


/**
 * Bloqueo de chaleco: tapa el panel mientras la bodycam graba con el teléfono en el chaleco. La
 * pantalla se atenúa; mantener presionado el candado 2 s lo libera ([onUnlock]) y
 * detener el procedimiento pide dos gestos ([onShutdown]); el segundo paso vuelve solo al primero
 * a los 6 s.
 */
@Composable
fun TacticalVestLockOverlay(
    state: TacticalBodycamState,
    onUnlock: () -> Unit,
    onShutdown: () -> Unit
) {
    // If the context is not an Activity, the window is null, and both the dimming and the restore
    // do nothing.
    val window = (LocalContext.current as? Activity)?.window
    val isHoldingUnlock = remember { mutableStateOf(false) }
    val stopConfirmStep = remember { mutableStateOf(0) }

    DisposableEffect(window) {
        // The previous value is read before dimming so dispose can put it back. The
        // BRIGHTNESS_OVERRIDE_NONE fallback only applies without a window, and dispose skips a
        // null window.
        val originalBrightness = window?.attributes?.screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        // 0.05f asks for 5% of full screen brightness, and it is set through this window's
        // attributes.
        window?.attributes = window?.attributes?.apply { screenBrightness = 0.05f }
        // The effect is keyed on window, so if a different window appears, the old one is restored
        // before the new one is dimmed.
        BrightnessRestoreOnDispose(window, originalBrightness)
    }
    // Pressing flips the key to true and starts the two-second wait. Releasing flips it to false,
    // which cancels that coroutine mid-delay, so a 1.5 s hold unlocks nothing and the next press
    // starts again from zero.
    LaunchedEffect(isHoldingUnlock.value) {
        if (isHoldingUnlock.value) {
            delay(2000L)
            // This fires once for each continuous hold of at least two seconds; holding longer
            // does not call it again.
            onUnlock()
        }
    }
    // Only step 1 starts the six-second reset. Returning to 0, whether by cancel or by the reset
    // itself, relaunches an effect that does nothing.
    LaunchedEffect(stopConfirmStep.value) {
        if (stopConfirmStep.value == 1) resetStopConfirmStepAfterDelay(stopConfirmStep)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("MODO CHALECO ACTIVO", color = tacticalRedAlert, fontSize = 20.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
        // durationSeconds splits into minutes and seconds, so 75 shows "REC 01:15 · " followed by
        // the procedure title.
        Text(
            "REC %02d:%02d · ${state.procedureTitle}".format(state.durationSeconds / 60, state.durationSeconds % 60),
            color = tacticalTextSecondary,
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
        // pointerInput is keyed on Unit, so the press handler is set up once and keeps writing the
        // same remembered state across recompositions. The fill and the border turn cyan while the
        // lock is held.
        Surface(
            modifier = Modifier
                .size(140.dp)
                .pointerInput(Unit) { detectTapGestures(onPress = { awaitLongPressRelease(isHoldingUnlock) }) },
            shape = RoundedCornerShape(70.dp),
            color = if (isHoldingUnlock.value) tacticalCyanAccent.copy(alpha = 0.25f) else Color.Transparent,
            border = borderStroke(if (isHoldingUnlock.value) tacticalCyanAccent else tacticalCardBorder, 2.dp)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Lock, contentDescription = "Mantener para desbloquear", tint = tacticalCyanAccent, modifier = Modifier.size(56.dp))
            }
        }
        Text("Mantené presionado el candado para desbloquear", color = tacticalTextSecondary, fontSize = 11.sp)
        // Step 0 shows the single stop button, and its tap only arms step 1.
        if (stopConfirmStep.value == 0) {
            OutlinedButton(
                onClick = { stopConfirmStep.value = 1 },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                border = borderStroke(tacticalRedAlert),
                content = ComposableSingletonsTacticalVestLockOverlay.stopProcedureButtonContent
            )
        } else {
            // Cancel returns to step 0 and calls nothing. Only the confirm button calls
            // onShutdown, so stopping takes two taps within six seconds.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(
                    onClick = { stopConfirmStep.value = 0 },
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsTacticalVestLockOverlay.cancelStopLabel
                )
                Button(
                    onClick = onShutdown,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = tacticalDarkRed),
                    content = ComposableSingletonsTacticalVestLockOverlay.confirmStopLabel
                )
            }
        }
    }
}

// Shared button contents for the tactical vest lock overlay.
object ComposableSingletonsTacticalVestLockOverlay {
/**
 * Captures nothing, so this one instance can serve every recomposition. The inner Row keeps the
 * dot and label 6.dp apart whatever arrangement the outer row uses.
 */
internal val stopProcedureButtonContent: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The dot shares TacticalRedAlert with the label beside it.
        Box(modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(TacticalRedAlert))
        Text("DETENER PROCEDIMIENTO (GESTO 1/2)", color = TacticalRedAlert, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Plain white 10.sp text keeps the cancel choice low-key next to the dark red confirm button.
 */
internal val cancelStopLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "CANCELAR",
        color = Color.White,
        fontSize = 10.sp,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * Matches the cancel label's size, colour and font; only the Black weight sets this confirm label
 * apart.
 */
internal val confirmStopLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "SÍ, FINALIZAR",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FontFamily.Monospace
    )
}
}

// Marks the press as held until the pointer is released or the press is cancelled.
internal suspend fun PressGestureScope.awaitLongPressRelease(isHolding: MutableState<Boolean>) {
                                        // Setting true before waiting is what starts the unlock
                                        // timer keyed on this state.
                                        isHolding.value = true
                                        // Suspends for as long as the press lasts, whether it ends
                                        // by lifting or by cancellation.
                                        tryAwaitRelease()
                                        // Runs after both release and cancellation, because
                                        // tryAwaitRelease reports cancellation by returning false
                                        // rather than throwing.
                                        isHolding.value = false
                                    }

/**
 * Returned from the DisposableEffect block, so Compose calls dispose when the overlay leaves
 * composition or its window key changes. It holds the window and the brightness read before
 * dimming.
 */
class BrightnessRestoreOnDispose(
                    private val window: Window?,
                    private val originalBrightness: Float
                ) : DisposableEffectResult {
                    override fun dispose() {
                        val currentWindow = window
                        // A null window was never dimmed, so there is nothing to restore.
                        if (currentWindow != null) {
                            val params = currentWindow.attributes
                            params.screenBrightness = originalBrightness
                            // Reassigning attributes applies the restored brightness; changing the
                            // params object alone leaves the window unchanged.
                            currentWindow.attributes = params
                        }
                    }
                }

/**
 * Called only while the step is 1. Tapping stop at t = 0 and doing nothing brings the stop button
 * back at t = 6 s.
 */
internal suspend fun resetStopConfirmStepAfterDelay(stopConfirmStep: MutableState<Int>) {
    // Cancelling the coroutine during the six-second wait skips the reset to 0.
    delay(6000L)
    stopConfirmStep.value = 0
}
