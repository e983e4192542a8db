package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.TacticalCheckpoint
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

@Composable
fun CheckpointRow(
    nextNumber: Int?,
    isActive: Boolean,
    viewModel: TacticalSecurityViewModel,
    point: TacticalCheckpoint
) {
    Row(
        modifier = Modifier
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
           modifier = Modifier.weight(1f),
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start
        ) {
            Text(point.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(point.sector, color = TacticalTextMuted, fontSize = 11.sp)
        }

        // Distance in meters, or a dash when unknown
        val controlNumText = nextNumber?.let { "$it m" } ?: "\u2014"
        
        val textColor = if (isActive) TacticalGreenActive else TacticalTextSecondary
        Text(controlNumText, color = textColor, fontSize = 12.sp, fontFamily = FontFamily.Monospace)

        // Removes this checkpoint
        IconButton(onClick = {
            viewModel.eliminarPunto(point.code)
        }) {
            
        }
    }
}

@Composable
fun CloseButton(showDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        showDialog.value = false
    }) {
    }
}

/**
 * Unlike CloseButton, this is not composable, so any plain callback can call it to hide the
 * dialog.
 */
fun dismissAddPointDialog(showAddDialog: MutableState<Boolean>) {
    showAddDialog.value = false
}

/**
 * Instructions and input fields for adding a checkpoint at the current GPS position.
 */
@Composable
fun InstructionsSection(currentGpsText: String, codeState: MutableState<String>, nameState: MutableState<String>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
       horizontalAlignment = Alignment.Start
    ) {
        // The GPS text is read on each composition, so the hint follows whatever position the
        // caller passes in.
        Text("Parate exactamente en el lugar del punto. Se guarda la posición actual del GPS ($currentGpsText).", color = TacticalTextSecondary, fontSize = 12.sp)
        
        // Both fields write straight into state owned by the caller, so the typed text outlives
        // recomposition of this section.
        OutlinedTextField(
            value = codeState.value, onValueChange = { codeState.value = it }, label = { Text("Código Auto") }, singleLine = true
        )
        OutlinedTextField(
            value = nameState.value, onValueChange = { nameState.value = it }, label = { Text("Nombre") }, singleLine = true
        )
    }
}

@Composable
fun AddPointButton(viewModel: TacticalSecurityViewModel, code: MutableState<String>, name: MutableState<String>, showDialog: MutableState<Boolean>) {
    // The fields are not cleared here, so when the add fails the typed code and name stay in place
    // and can be corrected.
    TextButton(onClick = {
        // Close the dialog only when the checkpoint was added
        if (viewModel.agregarPuntoAqui(code.value, name.value)) {
            showDialog.value = false
        }
    }) {
    }
}
