package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessRecordDetails
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalBlueDark
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary

// Body of one access record row: the identity and status line, the detail lines, and the
// optional retained-document note and action button.
@Composable
fun ExtendedAccessRecordItemContent(
    details: AccessRecordDetails,
    showActions: Boolean,
    onClick: () -> Unit
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // SpaceBetween keeps the identity group at the start and pushes the status badge to the
        // far end of the row.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(4.dp), color = TacticalBlueDark, content = { RecordIdentityContent(details = details) })
                Text(details.personName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            
            // Status strings match exactly and case-sensitively. Only these two get green or
            // muted; any other value, including an unknown or differently cased one, falls to the
            // red badge.
            val statusColor = when (details.status) {
                "ADMITIDO_EN_PREDIO" -> TacticalGreenActive.copy(alpha = 0.2f)
                "EGRESADO" -> TacticalTextMuted.copy(alpha = 0.2f)
                else -> TacticalDarkRed.copy(alpha = 0.3f)
            }
            Surface(shape = RoundedCornerShape(4.dp), color = statusColor, content = { RecordStatusContent(details = details) })
        }
        
        Spacer(modifier = Modifier.height(4.dp))
        // Always rendered, even when some of these fields are empty.
        Text(
            text = "DNI: ${details.personDni} • Destino: ${details.targetLot} • Puesto: ${details.gateName} • Guardia: ${details.guardId}",
            fontSize = 10.sp,
            color = TacticalTextSecondary,
            fontFamily = FontFamily.Monospace
        )
        
        // isNotBlank hides the line for empty or whitespace-only text, so a company of spaces
        // shows nothing.
        if (details.company.isNotBlank()) {
            Text(
                text = "Empresa: ${details.company}",
                fontSize = 10.sp,
                color = TacticalCyanAccent,
                fontFamily = FontFamily.Monospace
            )
        }
        
        // Only null hides the vehicle line. An empty or blank plate still renders "Vehículo: "
        // with nothing after it, unlike company and tools below.
        if (details.vehiclePlate != null) {
            Text(
                text = "Vehículo: ${details.vehiclePlate}",
                fontSize = 10.sp,
                color = Color.White,
                fontFamily = FontFamily.Monospace
            )
        }
        
        if (details.toolsDeclared.isNotBlank()) {
            Text(
                text = "Herramientas: ${details.toolsDeclared}",
                fontSize = 10.sp,
                color = TacticalAmberWarning
            )
        }
        
        // showActions is passed through so the retained-document note can change with the same
        // flag that shows the button. The spacer only appears with the note.
        if (details.hasDocRetained) {
            Spacer(modifier = Modifier.height(4.dp))
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = TacticalDarkRed.copy(alpha = 0.25f),
                border = borderStroke(TacticalAmberWarning),
                content = { RetainedDocumentContent(showActions = showActions) }
            )
        }

        // The button calls onClick as given; this row adds no check of its own before the call.
        if (showActions) {
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = TacticalCardElevated
                ),
                border = borderStroke(TacticalCyanAccent),
                content = { ActionButtonContent(details = details) }
            )
        }
    }
}
