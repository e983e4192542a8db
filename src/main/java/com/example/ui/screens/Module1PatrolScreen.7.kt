package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.sync.LicenciaCountry
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun toggleAdvancedVisibility(showAdvancedState: MutableState<Boolean>) {
    showAdvancedState.value = !showAdvancedState.value
}

private fun onCodeChanged(codeState: MutableState<String>, code: String) {
    codeState.value = code
}

// Confirmar y guardar pines, clave de licencia e identidad; cierra el diálogo si todo es válido.
private fun confirmPatrol(
    licenseCodeState: MutableState<String>,
    objectiveState: MutableState<String>,
    model: TacticalSecurityViewModel,
    scope: CoroutineScope,
    pinState: MutableState<String>,
    confirmPinState: MutableState<String>,
    resultState: MutableState<String?>,
    identityNameState: MutableState<String>,
    callsignState: MutableState<String>,
    pinDialogOpenState: MutableState<Boolean>
) {
    // guardarPines returns null when the PINs are accepted and a message otherwise. The result
    // goes into resultState so the dialog can show it, and null is the only value that lets the
    // save continue.
    val pinOk = model.guardarPines(pinState.value, confirmPinState.value)
    resultState.value = pinOk
    // Nothing below runs unless a name is entered and the PINs passed. Otherwise the dialog stays
    // open with the message.
    if (identityNameState.value.isNotBlank() && resultState.value == null) {
        val claveNueva = licenseCodeState.value.trim()
        // Compared after trimming, so confirming the same code again, even with extra spaces, does
        // not store it a second time.
        if (claveNueva != LicenciaCountry.clave) {
            LicenciaCountry.guardarClave(licenseCodeState.value)
            scope.launch {
            }
        }
        // Worked out before guardarIdentidad runs, so the comparison uses the objective held
        // before this save.
        val objetivoCambio = objectiveState.value.trim() != model.objetivoGuardia.trim()
        model.guardarIdentidad(identityNameState.value, callsignState.value, objectiveState.value)
        if (objetivoCambio) {
            scope.launch {
            }
        }
        // The dialog closes only on this path. Any failure leaves it open.
        pinDialogOpenState.value = false
    }
}

@Composable
private fun ConfirmPatrolButton(
    licenseCodeState: MutableState<String>,
    objectiveState: MutableState<String>,
    model: TacticalSecurityViewModel,
    scope: CoroutineScope,
    pinState: MutableState<String>,
    confirmPinState: MutableState<String>,
    resultState: MutableState<String?>,
    identityNameState: MutableState<String>,
    callsignState: MutableState<String>,
    pinDialogOpenState: MutableState<Boolean>,
    label: @Composable RowScope.() -> Unit
) {
    // The callback reads each state's .value at click time, so it always sees the latest input. It
    // is rebuilt only when model or scope change, not when a different state holder is passed in.
    TextButton(
        onClick = remember(model, scope) {
            {
                confirmPatrol(
                    licenseCodeState, objectiveState, model, scope, pinState, confirmPinState,
                    resultState, identityNameState, callsignState, pinDialogOpenState
                )
            }
        },
        content = label,
    )
}

@Composable
private fun DismissPatrolButton(pinDialogOpenState: MutableState<Boolean>, label: @Composable RowScope.() -> Unit) {
    TextButton(
        onClick = remember { { pinDialogOpenState.value = false } },
        content = label,
    )
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.ActivateButtonLabel(codeState: MutableState<String>) {
    // The wording depends on whether a code is already entered.
    Text(
        text = if (codeState.value.isBlank()) "ACTIVAR CON CÓDIGO" else "ACTIVAR CON OTRO CÓDIGO",
        fontSize = 12.sp,
    )
}

@Composable
private fun AdvancedToggleButton(showAdvancedState: MutableState<Boolean>) {
    TextButton(onClick = { toggleAdvancedVisibility(showAdvancedState) }) {
        AdvancedLabel(showAdvancedState)
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.AdvancedLabel(showAdvancedState: MutableState<Boolean>) {
    Text(
        text = if (showAdvancedState.value) "Ocultar avanzado" else "Avanzado (soporte técnico)",
        color = TacticalTextSecondary,
        fontSize = 11.sp,
    )
}

/** Etiqueta compacta con icono, título y valor. */
@Composable
private fun InfoPill(label: String, value: String, icon: ImageVector, valueColor: Color = Color.White) {
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = TacticalCardElevated,
        border = borderStroke(TacticalCardBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, since the label text carries the meaning.
            Icon(imageVector = icon, contentDescription = null, tint = TacticalCyanAccent, modifier = Modifier.size(12.dp))
            Column {
                 Text(text = label, color = TacticalTextMuted, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                 Text(text = value, color = valueColor, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
