/*
 * Runs a one-time device activation dialog. The user types a six-digit code, and
 * `LicenciaCountry.activar` is called in a coroutine. A null result marks success, and any other
 * string is shown as an error. Four remembered states drive the UI: `codigo`, `enviando`, `error`
 * and `listo`. Once `listo` is true, the text, confirm and dismiss slots all switch to a success
 * view that offers only a close button.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.sync.LicenciaCountry
import kotlinx.coroutines.launch

@Composable
fun ActivacionCountryDialog(onCerrar: () -> Unit) {
    // The scope is tied to this composition, so an activation still running is cancelled if the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    var codigo by remember { mutableStateOf("") }
    // This is true while a request is in flight, and it keeps the confirm button disabled so the
    // same code is not sent twice.
    var enviando by remember { mutableStateOf(false) }
    // Null means no message; every edit of the field resets it to null.
    var error by remember { mutableStateOf<String?>(null) }
    // Nothing in this function sets it back to false, so success is final for the dialog's
    // lifetime.
    var listo by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onCerrar,
        confirmButton = {
            if (listo) {
                TextButton(onClick = onCerrar) {
                    ActivacionCountryDialogCloseButtonText()
                }
            } else {
                // The button is enabled only with exactly six digits and no request pending:
                // "12345" keeps it disabled, and "123456" enables it.
                TextButton(
                    onClick = {
                        enviando = true
                        scope.launch {
                            // A null return means activated; a non-null value is the message to
                            // show under the field.
                            val errorActivacion = LicenciaCountry.activar(codigo)
                            if (errorActivacion == null) listo = true
                            else error = errorActivacion
                            // This is reset after either outcome, so after an error the user can
                            // edit the code and retry.
                            enviando = false
                        }
                    },
                    enabled = codigo.length == 6 && !enviando,
                ) {
                    Text(
                        if (enviando) "ACTIVANDO…" else "ACTIVAR",
                        color = Color(0xFF4CAF50),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        },
        dismissButton = {
            if (!listo) {
                // After success this button is omitted, leaving CERRAR as the only action.
                TextButton(onClick = onCerrar) { ActivacionCountryDialogCancelButtonText() }
            }
        },
        title = {
            ActivacionCountryDialogTitle()
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (listo) {
                    Text(
                        "Listo: este celular quedó activado para tu empresa.",
                        color = Color(0xFF4CAF50),
                    )
                } else {
                    Text(
                        "Escribí el código de 6 números que te dio tu empresa (lo " +
                            "genera en el panel con \"Agregar celular\"). Sirve una sola vez " +
                            "y vence en 24 horas.",
                        color = Color(0xFFB0B8C1),
                        fontSize = 12.sp,
                    )
                    // Input is filtered to digits and cut to six, so pasting "12-34 5678" stores
                    // "123456"; any change also clears the previous error.
                    OutlinedTextField(
                        value = codigo,
                        onValueChange = { v -> codigo = v.filter(Char::isDigit).take(6); error = null },
                        label = { ActivacionCountryDialogFieldLabel() },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The error line appears only while an error is set and disappears on the next
                    // keystroke.
                    error?.let { Text(it, color = Color(0xFFEF5350), fontSize = 12.sp) }
                }
            }
        },
        containerColor = Color(0xFF151A21),
    )
}

/**
 * These small composables hold the dialog's fixed labels and colors.
 */
@Composable
private fun ActivacionCountryDialogTitle() {
    Text("Activar este celular", color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
private fun ActivacionCountryDialogFieldLabel() {
    Text("Código de activación")
}

@Composable
private fun ActivacionCountryDialogCloseButtonText() {
    Text("CERRAR", color = Color(0xFF4CAF50), fontWeight = FontWeight.Bold)
}

@Composable
private fun ActivacionCountryDialogCancelButtonText() {
    Text("INGRESAR DESPUÉS", color = Color(0xFFB0B8C1))
}
