package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessCategory
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.viewmodel.TacticalSecurityViewModel

fun categoryClickLocal(cat: AccessCategory, state: MutableState<AccessCategory>) {
    setCategory(state, cat)
}

// Label of a category chip; the selected category is shown in bold.
@Composable
fun CategoryChipLabel(category: AccessCategory, isSelected: Boolean) {
    Text(
        text = category.title,
        fontSize = 11.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}

/**
 * Text goes to the view model unchanged; no trimming or validation happens here.
 */
fun onDniChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onDniChanged(text)
}

fun onNameChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onNameChanged(text)
}

fun onLotChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onLotChanged(text)
}

fun onPlateChangedLocal(model: TacticalSecurityViewModel, text: String) {
    model.onPlateChanged(text)
}

/**
 * Takes no view model and writes only to the caller's state.
 */
fun pendingDniChangedLocal(state: MutableState<String>, text: String) {
    setPendingDni(state, text)
}

fun pendingNameChangedLocal(state: MutableState<String>, text: String) {
    setPendingName(state, text)
}

// Toggle for keeping the visitor's ID document at the gate, with a return warning while active.
@Composable
fun DocumentRetentionSection(state: MutableState<Boolean>) {
    Column(modifier = Modifier.padding(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the texts the width left after the checkbox, so long labels wrap
            // instead of pushing the checkbox off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Retenci\u00f3n de Documento en Garita",
                    color = if (isRetained(state)) tacticalAmberWarning else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "DNI o c\u00e9dula f\u00edsica queda en custodia en garita",
                    color = tacticalTextMuted,
                    fontSize = 10.sp
                )
            }
            // Remembered without keys, so the lambda keeps the state passed on first composition.
            // Callers must pass the same MutableState for this section's lifetime, or toggles will
            // write to the old one.
            val onRetentionCheckedLambda = remember { { checked: Boolean -> retentionCheckedLocal(state, checked) } }
            Checkbox(
                checked = isRetained(state),
                onCheckedChange = onRetentionCheckedLambda,
                colors = CheckboxDefaults.colors(checkedColor = tacticalAmberWarning)
            )
        }
        // The warning exists only while retention is on, so unchecking removes it and its spacer.
        if (isRetained(state)) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "\u26a0\ufe0f ADVERTENCIA: La documentaci\u00f3n retenida DEBE SER DEVUELTA obligatoriamente al registrar el egreso del predio.",
                color = tacticalAmberWarning,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

fun retentionCheckedLocal(state: MutableState<Boolean>, checked: Boolean) {
    setRetained(state, checked)
}
