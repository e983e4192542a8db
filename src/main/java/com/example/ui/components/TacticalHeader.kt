/*
 * Draws the dashboard header in two rows: the brand with the operator label and a stealth button,
 * then a tappable sync chip followed by status chips. All visual state comes from the parameters;
 * the composable holds none and only forwards the stealth and sync taps. The sync chip is green
 * with a cloud-done icon when online and amber with a cloud-off icon when not, and it shows the
 * pending count in both cases.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary

/**
 * Cabecera del panel: marca, guardia en turno, estado de emergencia y de hombre muerto, envío al
 * panel (tocar para pausar o reanudar) y el botón de modo sigilo. La coacción es silenciosa: la
 * cabecera se ve igual con o sin ella.
 */
@Composable
fun TacticalHeader(
    isEmergencyActive: Boolean,
    isDuressSilentActive: Boolean,
    isDeadManWarning: Boolean,
    isCloudSyncOnline: Boolean,
    pendingOfflineCount: Int,
    onToggleStealth: () -> Unit,
    onToggleSync: () -> Unit,
    currentOperatorLabel: String
) {
    // The background spans the full width, and the two rows stack with no gap between them.
    Column(modifier = Modifier.fillMaxWidth().background(tacticalCardSurface).padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("N.A.D. SECURITY", color = tacticalCyanAccent, fontSize = 15.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                // A blank label removes the line entirely instead of leaving an empty gap under
                // the brand.
                if (currentOperatorLabel.isNotBlank()) {
                    Text(currentOperatorLabel, color = tacticalTextSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                }
            }
            // The tap only calls onToggleStealth; whatever stealth mode hides is handled by the
            // caller.
            IconButton(onClick = onToggleStealth) {
                Icon(Icons.Default.VisibilityOff, contentDescription = "Modo sigilo", tint = tacticalTextSecondary)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The whole bordered chip is the click target. Pausing or resuming is left to
            // onToggleSync, and the chip only changes once the caller passes a new
            // isCloudSyncOnline.
            Surface(
                modifier = Modifier.clickable(onClick = onToggleSync),
                shape = RoundedCornerShape(6.dp),
                color = Color.Transparent,
                border = borderStroke(if (isCloudSyncOnline) tacticalGreenActive else tacticalAmberWarning)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        if (isCloudSyncOnline) Icons.Default.CloudDone else Icons.Default.CloudOff,
                        contentDescription = null,
                        tint = if (isCloudSyncOnline) tacticalGreenActive else tacticalAmberWarning
                    )
                    // With three items queued, the chip reads "PANEL EN LÍNEA · 3 PEND." when
                    // online or "SIN ENVÍO · 3 PEND." when offline.
                    Text(
                        if (isCloudSyncOnline) "PANEL EN LÍNEA · $pendingOfflineCount PEND." else "SIN ENVÍO · $pendingOfflineCount PEND.",
                        color = if (isCloudSyncOnline) tacticalGreenActive else tacticalAmberWarning,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            // The two chips are independent, so both can show at once, with the SOS chip first.
            if (isEmergencyActive) HeaderChip("SOS ACTIVO", tacticalRedAlert)
            if (isDeadManWarning) HeaderChip("HOMBRE MUERTO", tacticalAmberWarning)
        }
    }
}

/**
 * Uses the same look as the badge in TacticalCard: a 15% tint of the colour inside a full-strength
 * border, with the text in that colour.
 */
@Composable
private fun HeaderChip(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(6.dp), color = color.copy(alpha = 0.15f), border = borderStroke(color)) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            color = color,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}
