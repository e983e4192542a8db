package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.borderStroke
import com.example.ui.components.TacticalCard
import com.example.ui.theme.TacticalBluePrimary
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Both buttons only ever set their flag to true. The caller must reset it to false after handling
 * the request, because writing true to a state already holding true changes nothing, so a second
 * tap would go unnoticed.
 */
@Composable
private fun PatrolPointButtons(
    markPointRequested: MutableState<Boolean>,
    addPointRequested: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Button(
            onClick = { markPointRequested.value = true },
            modifier = Modifier.fillMaxWidth().height(58.dp).testTag("marcar_punto_btn"),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = TacticalBluePrimary
            )
        ) {
            // The icon needs no description because the text beside it already labels the button
            // for accessibility.
            Icon(imageVector = Icons.Default.Shield, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("MARCAR PUNTO EN LA CALLE", fontWeight = FontWeight.Bold)
        }

        OutlinedButton(
            onClick = { addPointRequested.value = true },
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("agregar_punto_btn"),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = TacticalCyanAccent
            ),
            border = borderStroke(TacticalCyanAccent)
        ) {
            Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("AGREGAR PUNTO MANUAL", fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Holds no state of its own. The timer text and every alert colour come from deadManAlert and
 * secondsLeft, passed in on each recomposition.
 */
@Composable
private fun DeadManCard(
    deadManAlert: Boolean,
    secondsLeft: Int,
    viewModel: TacticalSecurityViewModel
) {
    // deadManAlert switches the badge, status colour, timer colour and button colour together, so
    // all four stay in step.
    TacticalCard(
        title = "Dead-Man Switch (Inactividad Táctica)",
        badgeText = if (deadManAlert) "ATENCIÓN REQUERIDA" else "SUPERVISADO",
        badgeColor = if (deadManAlert) TacticalRedAlert else TacticalGreenActive,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // Remaining time shown as mm:ss
                val mins = secondsLeft / 60
                // Minutes are not wrapped at 60, so 125 seconds shows as 02:05 and 3725 seconds as
                // 62:05.
                val secs = secondsLeft % 60
                val timeStr = String.format("%02d:%02d", mins, secs)

                Text(
                    text = "Cuenta regresiva de actividad:",
                    color = TacticalTextSecondary,
                    fontSize = 12.sp
                )
                Text(
                    text = timeStr,
                    color = if (deadManAlert) TacticalRedAlert else TacticalCyanAccent,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = "Dispara alarma SOS automática a 00:00",
                    color = TacticalTextMuted,
                    fontSize = 11.sp
                )
            }

            // The button is enabled in both states, so a heartbeat can be sent before the alert
            // appears as well as after.
            Button(
                onClick = { viewModel.confirmDeadManHeartbeat() },
                modifier = Modifier.testTag("reset_deadman_btn"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (deadManAlert) TacticalRedAlert else TacticalBluePrimary
                )
            ) {
                Text("Dar Heartbeat Táctico", fontWeight = FontWeight.Bold)
            }
        }
    }
}
