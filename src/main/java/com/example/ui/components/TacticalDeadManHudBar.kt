/*
 * Shows the dead-man countdown as one strip: a heart icon, the remaining time as minutes and
 * seconds, and a button that reports that the guard is well. A single warning flag switches the
 * whole strip between green on the elevated card colour and red on dark red.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert

/** Barra de hombre muerto: cuenta regresiva hasta la alerta y el botón de latido del guardia. */
@Composable
fun TacticalDeadManHudBar(
    deadManSecondsRemaining: Int,
    isDeadManWarning: Boolean,
    onConfirmHeartbeat: () -> Unit
) {
    // One colour drives the icon, the countdown text and the button fill, so all three change
    // together when isDeadManWarning flips.
    val color = if (isDeadManWarning) tacticalRedAlert else tacticalGreenActive
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isDeadManWarning) tacticalDarkRed else tacticalCardElevated)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(Icons.Default.Favorite, contentDescription = null, tint = color)
        // The seconds split into minutes and a remainder, so 125 shows as "HOMBRE MUERTO 02:05".
        // weight(1f) lets this text take the width between the icon and the button.
        Text(
            "HOMBRE MUERTO %02d:%02d".format(deadManSecondsRemaining / 60, deadManSecondsRemaining % 60),
            modifier = Modifier.weight(1f),
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        // The button only forwards the tap, and resetting the countdown is left to
        // onConfirmHeartbeat. Its black label sits on the current state colour.
        Button(
            onClick = onConfirmHeartbeat,
            colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.Black)
        ) {
            Text("ESTOY BIEN", fontSize = 11.sp, fontWeight = FontWeight.Black)
        }
    }
}
