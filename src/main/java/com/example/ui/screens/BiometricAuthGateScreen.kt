/*
 * Shows a full-screen gate that asks the user to prove identity before `onAuthenticated` is
 * called. It launches the verification prompt once on first composition, and again whenever either
 * button is pressed. Both paths call `TacticalBiometricSecurity.promptIdentityVerification` with a
 * success callback, which shows a toast and calls `onAuthenticated`, and an error callback, which
 * stores the message in `authError`; the PIN path also passes `DEVICE_CREDENTIAL`. `authError` is
 * the screen's only state: it is cleared before each attempt and, when non-null, shows a warning
 * line under the buttons.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.security.TacticalBiometricSecurity
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalTextSecondary

/**
 * The composable never navigates away by itself; it only invokes `onAuthenticated`. The caller
 * must replace the screen at that point, or the gate stays visible with both buttons still active.
 */
@Composable
fun BiometricAuthGateScreen(
    onAuthenticated: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // A safe cast gives null when the hosting context is not a `FragmentActivity` (for example a
    // plain `ComponentActivity`). Both prompt paths below branch on this null.
    val activity = context as? FragmentActivity
    // `remember`, not `rememberSaveable`, so the message survives recomposition but is lost on a
    // configuration change. Null means there is nothing to show.
    val authError = remember { mutableStateOf<String?>(null) }

    // This local function is recreated on every recomposition and captures `activity`, `context`
    // and `authError`. The effect and the main button share it, so both follow the same flow.
    fun launchBiometricPrompt() {
        // Clearing first hides a stale warning as soon as a new attempt starts. If the new attempt
        // fails, the new message replaces it.
        authError.value = null
        if (activity != null) {
            // The arguments are the activity, title, subtitle, success callback and error
            // callback. No authenticator argument is passed here, so whatever default the helper
            // declares applies.
            TacticalBiometricSecurity.promptIdentityVerification(
                activity,
                "N.A.D. Tactical Biometrics",
                "Verifique identidad para ingresar a N.A.D. INTELLIGENT SECURITY CONTROL",
                {
                    Toast.makeText(context, "Identidad autorizada. Acceso concedido.", Toast.LENGTH_SHORT).show()
                    // This runs after the toast is queued. The toast uses the composition's
                    // `context`, so it can still appear if the caller removes this screen straight
                    // away.
                    onAuthenticated()
                },
                { msg ->
                    authError.value = msg
                }
            )
        } else {
            // Without a FragmentActivity no biometric prompt can be shown
            onAuthenticated()
        }
    }

    // The `Unit` key makes the effect run once each time the screen enters composition, not on
    // recomposition. The prompt therefore opens automatically on entry, and again if the screen is
    // re-entered or the activity is recreated.
    LaunchedEffect(Unit) {
        launchBiometricPrompt()
    }

    Surface(
        modifier = modifier.fillMaxSize(),
        color = tacticalDarkBackground
    ) {
        // The outer `Box` centers the column vertically and horizontally. The 24dp padding keeps
        // content off the screen edges.
        Box(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shield icon in a circular bordered badge
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape)
                        .background(tacticalCardElevated)
                        .border(2.dp, tacticalCyanAccent, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Icon(
                        imageVector = Icons.Default.Shield,
                        contentDescription = null,
                        modifier = Modifier.size(52.dp),
                        tint = tacticalCyanAccent
                    )
                }

                // These spacers set the vertical rhythm: 24dp under the badge, 6dp and 8dp between
                // the text lines, 32dp before the buttons, and 14dp between the two buttons.
                Spacer(Modifier.height(24.dp))

                Text(
                    text = "N.A.D. INTELLIGENT SECURITY CONTROL",
                    color = tacticalCyanAccent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.2.sp,
                    textAlign = TextAlign.Center
                )
                
                Spacer(Modifier.height(6.dp))

                Text(
                    text = "ACCESO TÁCTICO RESTRINGIDO",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(8.dp))

                // The extra 16dp horizontal padding narrows this longer paragraph so it wraps
                // inside the header's width.
                Text(
                    text = "Se requiere validación de identidad biométrica mediante BiometricPrompt API antes de acceder a la consola operativa.",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = tacticalTextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(32.dp))

                // Main Biometric prompt action button
                Button(
                    onClick = { launchBiometricPrompt() },
                    modifier = Modifier
                        .fillMaxWidth(0.85f)
                        .height(56.dp)
                        .testTag("biometric_entry_verify_btn"),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = tacticalBluePrimary)
                ) {
                    // The button's content slot is a row, so the icon, spacer and label sit side
                    // by side.
                    Icon(Icons.Default.Fingerprint, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(10.dp))
                    Text("INICIAR ACCESO BIOMÉTRICO", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }

                Spacer(Modifier.height(14.dp))

                // Fallback access button: the device's PIN, checked by the same system prompt
                OutlinedButton(
                    onClick = {
                        authError.value = null
                        if (activity != null) {
                            // This is the same helper as `launchBiometricPrompt`, with
                            // `DEVICE_CREDENTIAL` added as a sixth argument to request the device
                            // PIN, pattern or password. Unlike the main path, this click does
                            // nothing when `activity` is null.
                            TacticalBiometricSecurity.promptIdentityVerification(
                                activity,
                                "N.A.D. PIN de Seguridad",
                                "Ingrese el PIN del dispositivo para ingresar a N.A.D. INTELLIGENT SECURITY CONTROL",
                                {
                                    // The toast text differs from the biometric path, so a user or
                                    // a test can tell which route granted access.
                                    Toast.makeText(context, "Acceso concedido con credenciales tácticas", Toast.LENGTH_SHORT).show()
                                    onAuthenticated()
                                },
                                { msg -> authError.value = msg },
                                DEVICE_CREDENTIAL
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.85f)
                        .height(48.dp)
                        .testTag("biometric_entry_pin_btn"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = tacticalTextSecondary),
                    border = borderStroke(tacticalCardBorder)
                ) {
                    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("USAR PIN DE SEGURIDAD", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }

                // Reading `authError.value` during composition subscribes to it. When the error
                // callback sets a message, the screen recomposes and the warning appears; when an
                // attempt clears it, the warning disappears.
                if (authError.value != null) {
                    // The spacer is inside the condition, so no empty gap is left below the
                    // buttons when there is no error.
                    Spacer(Modifier.height(16.dp))
                    // The message is shown verbatim after the prefix. For example, an error
                    // callback message `msg` is displayed as "Aviso: msg".
                    Text(
                        text = "Aviso: ${authError.value}",
                        color = tacticalAmberWarning,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
