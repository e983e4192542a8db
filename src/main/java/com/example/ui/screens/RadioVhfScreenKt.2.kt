package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.viewmodel.TacticalSecurityViewModel

// Content of the tactical card: channel mute, radio silence, global alert and simulate buttons.
@Composable
private fun ColumnScope.tacticalCardContent(
    viewModel: TacticalSecurityViewModel,
    channelState: State<VhfChannel>,
    mutedState: State<Set<String>>,
    context: Context,
    silenceState: State<Boolean>,
    alertState: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Colour, icon and label all depend on whether the selected channel id is in the muted
            // set, and all must use the same check to stay consistent.
            Button(
                onClick = { toggleMuteChannel(viewModel, context, channelState, mutedState) },
                modifier = Modifier
                    .weight(1f)
                    .testTag("btn_mute_channel"),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (selectedChannel(channelState).id in mutedChannels(mutedState)) {
                        // Muted channel: neutral elevated card colour.
                        TacticalCardElevated
                    } else {
                        // Unmuted channel: dark red at half opacity.
                        TacticalDarkRed.copy(alpha = 0.5f)
                    }
                ),
                border = borderStroke(TacticalAmberWarning)
            ) {
                muteChannelButtonContent(mutedState, channelState)
            }
            // Filled red only while global silence is active, elevated card colour otherwise; the
            // red border stays in both states.
            Button(
                onClick = { toggleGlobalRadioSilence(viewModel, context, silenceState) },
                modifier = Modifier
                    .weight(1f)
                    .testTag("btn_radio_silence_all"),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isRadioSilenced(silenceState)) TacticalRedAlert else TacticalCardElevated
                ),
                border = borderStroke(TacticalRedAlert)
            ) {
                silenceAllButtonContent(silenceState)
            }
        }
        // This click only hands over alertState and makes no view-model call here.
        Button(
            onClick = { onGlobalAlertClick(alertState) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("btn_global_alert_broadcast"),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
        ) {
            globalAlertLabel()
        }
        OutlinedButton(
            onClick = { onSimulateInboundClick(viewModel) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("btn_simulate_inbound_radio"),
            shape = RoundedCornerShape(8.dp),
            border = borderStroke(TacticalCyanAccent)
        ) {
            simulateInboundLabel()
        }
    }
}

private fun toggleMuteChannel(
    viewModel: TacticalSecurityViewModel,
    context: Context,
    channelState: State<VhfChannel>,
    mutedState: State<Set<String>>
) {
    viewModel.toggleMuteChannel(selectedChannel(channelState).id)
    // The muted set still holds the value from before the toggle.
    Toast.makeText(
        context,
        if (selectedChannel(channelState).id !in mutedChannels(mutedState)) {
            // Reached when the id was absent before the toggle, so this click has just muted the
            // channel.
            val channelId = selectedChannel(channelState).id
            "Canal " + channelId + " silenciado"
        } else {
            // The id was already in the set before the toggle, so this click has just re-enabled
            // the channel.
            val channelId = selectedChannel(channelState).id
            "Canal " + channelId + " habilitado"
        },
        Toast.LENGTH_SHORT
    ).show()
}

@Composable
private fun RowScope.muteChannelButtonContent(
    mutedState: State<Set<String>>,
    channelState: State<VhfChannel>
) {
    // Icon and label name the action a tap performs: a muted channel shows volume-up and
    // "DESILENCIAR", an unmuted one shows volume-off and "SILENCIAR CANAL".
    Icon(
        if (selectedChannel(channelState).id in mutedChannels(mutedState)) Icons.Default.VolumeUp else Icons.Default.VolumeOff,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = TacticalAmberWarning
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = if (selectedChannel(channelState).id in mutedChannels(mutedState)) "DESILENCIAR" else "SILENCIAR CANAL",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun globalAlertLabel() {
    Text(
        text = "DISPARAR ALERTA DE EMERGENCIA A TODOS",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

@Composable
private fun simulateInboundLabel() {
    // Called inside the OutlinedButton content, which lays children out in a row, so icon, spacer
    // and text sit side by side without a RowScope receiver.
    Icon(Icons.Default.Send, contentDescription = null, modifier = Modifier.size(14.dp), tint = TacticalCyanAccent)
    Spacer(Modifier.width(6.dp))
    Text(
        text = "SIMULAR TRANSMISIÓN ENTRANTE",
        color = TacticalCyanAccent,
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

private fun toggleGlobalRadioSilence(
    viewModel: TacticalSecurityViewModel,
    context: Context,
    silenceState: State<Boolean>
) {
    // Read once before the update so the value passed to setGlobalRadioSilence (!silenced) and the
    // toast message agree, whatever silenceState holds afterwards.
    val silenced = isRadioSilenced(silenceState)
    viewModel.setGlobalRadioSilence(!silenced)
    Toast.makeText(
        context,
        if (!silenced) "¡SILENCIO DE RADIO GLOBAL ACTIVO!" else "Silencio de radio levantado",
        Toast.LENGTH_SHORT
    ).show()
}
