/*
 * Builds the full-screen high-priority panic alert from the view model's state flows: the
 * emergency broadcast, GPS fix, covert-streaming flag and PIN status message. Each of these is
 * collected as Compose state, so the screen recomposes whenever the model emits. The buttons call
 * back into the model to dispatch the QRF reinforcement or dismiss the panic, and the caller's
 * onDismissPanic handles the hide-only actions. The top-level composable values are the fixed slot
 * contents for those icons, labels and buttons, kept outside the screen function.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalCyanAccent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.fragment.app.FragmentActivity
import com.example.data.PinVerificationResult
import com.example.security.TacticalBiometricSecurity
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.viewmodel.TacticalSecurityViewModel
import com.example.ui.theme.tacticalGreenActive

/**
 * Icon slot for the top-right IconButton that calls onDismissPanic.
 */
val minimizeHudIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CloseFullscreen, 
        contentDescription = "Minimizar a HUD",
        tint = Color.White
    )
}

/**
 * Label placed inside a bordered Surface, which is shown only while covert streaming is on.
 */
val streamingActiveLabel: @Composable () -> Unit = {
    Text(
        text = "STREAMING ACTIVO",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = tacticalGreenActive,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * RowScope receiver so it can be passed directly as a Button content slot; the inner Row adds its
 * own 8 dp spacing.
 */
val requestReinforcementContent: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = Icons.Default.DirectionsCar,
            contentDescription = null,
            tint = Color.Black
        )
        Text(
            text = "SOLICITAR REFUERZO TÁCTICO INMEDIATO (QRF)",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.5.sp
        )
    }
}

/**
 * Content for the biometric deactivation button, with a two-line title and explanation stacked in
 * a Column.
 */
val deactivateAlertContent: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Fingerprint,
            contentDescription = null,
            tint = Color.White
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "DESACTIVAR ALERTA (VALIDACIÓN BIOMÉTRICA)",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Huella dactilar requerida para evitar desactivación bajo coacción",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 9.sp
            )
        }
    }
}

/**
 * Icon and text are emitted straight into the OutlinedButton's RowScope, with a fixed 6 dp Spacer
 * between them.
 */
val pinDisarmContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Pin,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "DESARME POR PIN",
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}

val viewDashboardContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Dashboard,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "VER DASHBOARD",
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Title slot of the PIN AlertDialog.
 */
val tacticalPinDisarmTitle: @Composable () -> Unit = {
    Text(
        text = "DESARME TÁCTICO POR PIN",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

val pinLabel: @Composable () -> Unit = { Text("PIN") }

/**
 * Confirm-button content of the PIN dialog.
 */
val disarmButtonContent: @Composable RowScope.() -> Unit = {
    Text("DESARMAR", color = tacticalCyanAccent, fontSize = 12.sp)
}

/**
 * Dismiss-button content of the PIN dialog.
 */
val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("CERRAR", color = tacticalCyanAccent)
}

/**
 * Pantalla completa de pánico de alta prioridad: la señal en vivo con su posición, el pedido de
 * refuerzo (QRF), y la desactivación con huella o con PIN. Minimizar o ver el panel solo la oculta
 * ([onDismissPanic]); la emergencia sigue activa. Con el PIN de coacción la pantalla se comporta
 * igual que con el de desarme.
 */
@Composable
fun FullScreenPanicAlertScreen(
    model: TacticalSecurityViewModel,
    onDismissPanic: () -> Unit
) {
    val context = LocalContext.current
    val broadcast by model.activeEmergencyBroadcast.collectAsState()
    val gps by model.gpsLocationData.collectAsState()
    val isCovertStreaming by model.isCovertStreaming.collectAsState()
    val pinStatusMessage by model.pinStatusMessage.collectAsState()
    // The dialog flag and typed digits live only in this composition; the model keeps its own PIN
    // buffer, which is rebuilt from this field on submit.
    var showPinDialog by remember { mutableStateOf(false) }
    var pin by remember { mutableStateOf("") }

    // The background is applied before verticalScroll, so the red fills the whole screen, while
    // the padding comes after it and scrolls with the content.
    Column(
        modifier = Modifier.fillMaxSize().background(tacticalDarkRed).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take all the free width, which pushes the minimize button
            // to the right edge.
            Text(
                "🚨 PÁNICO DE ALTA PRIORIDAD",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            IconButton(onClick = onDismissPanic, content = minimizeHudIcon)
        }
        // The streaming badge appears and disappears as the model's flag changes, with no other
        // effect on layout logic.
        if (isCovertStreaming) {
            Surface(color = Color.Black.copy(alpha = 0.4f), border = borderStroke(tacticalGreenActive), content = streamingActiveLabel)
        }
        Surface(color = Color.Black.copy(alpha = 0.35f), border = borderStroke(tacticalRedAlert)) {
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // With no active broadcast, the fallback text is shown and the id, status and
                // channel line below is skipped.
                Text(broadcast?.emergencyMessage ?: "Señal de emergencia en curso", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                broadcast?.let {
                    Text("${it.broadcastId} · ${it.status} · ${it.radioChannel}", color = tacticalAmberWarning, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                }
                // Five decimals for the coordinates and none for the accuracy, so 19.4326077
                // prints as 19.43261 and an accuracy of 12.6 prints as 13. String.format uses the
                // default locale, so a Spanish locale prints decimal commas.
                Text(
                    "GPS: %.5f, %.5f (±%.0f m)".format(gps.latitude, gps.longitude, gps.accuracyMeters),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        // With a null broadcast the click does nothing, because the dispatch needs its
        // broadcastId.
        Button(
            onClick = { broadcast?.let { model.dispatchQrfReinforcement(it.broadcastId) } },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = tacticalAmberWarning),
            content = requestReinforcementContent
        )
        // The biometric prompt needs a FragmentActivity host. If the Compose context is not one,
        // the user gets a toast instead and the alert stays active.
        Button(
            onClick = {
                val activity = context as? FragmentActivity
                if (activity == null) {
                    Toast.makeText(context, "Validación biométrica no disponible", Toast.LENGTH_LONG).show()
                } else {
                    // On success the panic is dismissed with true, whereas the PIN path passes
                    // false. Any error message from the prompt is shown as a toast and nothing is
                    // dismissed.
                    TacticalBiometricSecurity.promptIdentityVerification(
                        activity,
                        "Desactivar alerta de pánico",
                        "Verifique identidad para desactivar la señal de emergencia",
                        { model.dismissHighPriorityPanic(true) },
                        { msg -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(64.dp),
            colors = ButtonDefaults.buttonColors(containerColor = tacticalRedAlert),
            content = deactivateAlertContent
        )
        // Both outlined buttons use weight(1f), so they share the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Clears the model's PIN entry and the local field before opening, so every dialog
            // starts empty even if it was closed mid-entry.
            OutlinedButton(
                onClick = { model.onPinClear(); pin = ""; showPinDialog = true },
                modifier = Modifier.weight(1f),
                content = pinDisarmContent
            )
            OutlinedButton(onClick = onDismissPanic, modifier = Modifier.weight(1f), content = viewDashboardContent)
        }
    }

    // Tapping outside or pressing CERRAR only hides the dialog. Any typed digits stay in pin until
    // the next open resets them.
    if (showPinDialog) {
        AlertDialog(
            onDismissRequest = { showPinDialog = false },
            containerColor = Color.Black,
            title = tacticalPinDisarmTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Non-digits are dropped before the length cap is applied. For example,
                    // pasting "12a34-5678901" leaves "12345678".
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = it.filter { c -> c.isDigit() }.take(8) },
                        label = pinLabel,
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                    )
                    // Shows whatever status text the model published after the last submit or
                    // clear, or nothing if it is null.
                    pinStatusMessage?.let { Text(it, color = tacticalAmberWarning, fontSize = 11.sp) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        model.onPinClear()
                        pin.forEach { model.onPinDigit(it.toString()) }
                        if (model.submitPin() != PinVerificationResult.INVALID_PIN) {
                            // Any result other than INVALID_PIN closes the dialog and dismisses
                            // the panic. The field is emptied afterwards in every case, so a
                            // rejected PIN must be typed again from scratch.
                            showPinDialog = false
                            model.dismissHighPriorityPanic(false)
                        }
                        pin = ""
                    },
                    content = disarmButtonContent
                )
            },
            dismissButton = { TextButton(onClick = { showPinDialog = false }, content = closeButtonContent) }
        )
    }
}

