package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.sync.LicenciaCountry
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

@Composable
fun DismissTextButton(open: MutableState<Boolean>) {
    // Only clears the shared flag. The caller decides what closing means.
    TextButton(onClick = { open.value = false }) {
        Text("Cancelar", color = tacticalTextSecondary)
    }
}

/**
 * Holds no state of its own. Every value lives in caller-owned MutableStates, so they outlive this
 * composable, and only pinesConfigurados is read from the model.
 */
@Composable
fun PatrolFields(
    model: TacticalSecurityViewModel,
    firstText: MutableState<String>,
    secondText: MutableState<String>,
    thirdText: MutableState<String>,
    pinText: MutableState<String>,
    confirmPinText: MutableState<String>,
    warningText: MutableState<String?>,
    sheetOpen: MutableState<Boolean>,
    coercionText: MutableState<String>,
    coercionVisible: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Así te identifica la central en cada ronda, alerta o novedad.",
            color = tacticalTextSecondary,
            fontSize = 12.sp
        )
        // The following three fields store text exactly as typed. Nothing here splits the comma
        // list or checks for numbers.
        OutlinedTextField(
            value = firstText.value,
            onValueChange = { firstText.value = it },
            label = { Text("Números de tu central (uno o más, separados por coma)") },
            singleLine = true
        )
        OutlinedTextField(
            value = secondText.value,
            onValueChange = { secondText.value = it },
            label = { Text("Alias numérico (ej: 30 para Tipo 30)") },
            singleLine = true
        )
        OutlinedTextField(
            value = thirdText.value,
            onValueChange = { thirdText.value = it },
            label = { Text("Número de partición") },
            singleLine = true
        )

        Text(
            text = if (model.pinesConfigurados)
                "PIN ya configurados. Completá solo si querés cambiarlos."
            else
                "Configurá tus PIN (mínimo 4 números). El de coacción desarma en pantalla y avisa en silencio al panel.",
            color = tacticalTextSecondary,
            fontSize = 11.sp
        )
        // PIN fields keep only digits, at most 8
        OutlinedTextField(
            value = pinText.value,
            onValueChange = { nuevo -> pinText.value = nuevo.filter { it.isDigit() }.take(8) },
            label = { Text("Nuevo PIN (4 a 8 dígitos)") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        // Uses the same digits-only, max-8 filter as the PIN field above. For example, pasting
        // "12-34 56789" yields "12345678". Any match against pinText is left to the caller.
        OutlinedTextField(
            value = confirmPinText.value,
            onValueChange = { nuevo -> confirmPinText.value = nuevo.filter { it.isDigit() }.take(8) },
            label = { Text("Confirmar nuevo PIN") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )

        // Shown only when non-null. An empty string still renders an empty line.
        warningText.value?.let {
            Text(
                text = it,
                color = tacticalAmberWarning,
                fontSize = 11.sp
            )
        }

        Button(
            onClick = {
                sheetOpen.value = false
                LicenciaCountry.abrirActivacion()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(coercionText.value)
        }
        // Hiding only removes the field. coercionText is owned by the caller and keeps its value,
        // so it can be read while hidden.
        TextButton(onClick = { coercionVisible.value = !coercionVisible.value }) {
            Text(if (coercionVisible.value) "Ocultar PIN de coacción" else "Configurar / cambiar PIN de coacción")
        }
        if (coercionVisible.value) {
            // Unlike the PIN fields, this keeps any non-whitespace character, capped at 8, and
            // shows it unmasked. For example, " a b 1 2 " becomes "ab12".
            OutlinedTextField(
                value = coercionText.value,
                onValueChange = { coercionText.value = it.filter { ch -> !ch.isWhitespace() }.take(8) },
                label = { Text("PIN de coacción (4 a 8 caracteres)") },
                singleLine = true
            )
        }
        Text(
            text = "Si la licencia se suspende, el pánico y la coacción igual llegan al panel.",
            color = tacticalTextSecondary,
            fontSize = 11.sp
        )
    }
}
