package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.viewmodel.TacticalOperator
import com.example.ui.viewmodel.TacticalSecurityViewModel
import com.example.ui.viewmodel.VhfTransmission

/**
 * Sends the typed alert as a voice broadcast. A blank or whitespace-only message does nothing: no
 * broadcast, no toast, and the dialog stays open.
 */
@Composable
fun BroadcastButton(
    model: TacticalSecurityViewModel,
    currentOperator: State<TacticalOperator>,
    context: Context,
    alertMessage: MutableState<String>,
    isSendingAlert: MutableState<Boolean>,
) {
    Button(
        onClick = {
            if (alertMessage.textValue().isNotBlank()) {
                model.broadcastGlobalAlertVoice(
                    message = alertMessage.textValue().trim(),
                    senderName = currentOperator.operatorValue().fullName,
                )
                // The dialog is closed only after a successful send; on blank input the flag is
                // left untouched.
                isSendingAlert.setFlag(false)
                alertMessage.setText("")
                Toast.makeText(context, "DIFUSIÓN TRANSMITIDA POR CANAL 99 SOS", Toast.LENGTH_SHORT)
                    .show()
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = tacticalRedAlert),
        shape = RoundedCornerShape(8.dp),
    ) {
        Text("ENVIAR ALERTA", fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun dismissButton(isSendingAlert: MutableState<Boolean>) {
    // Cancelling only lowers the flag and does not touch the message text, so a half-typed alert
    // is still there when the dialog reopens.
    TextButton(
        onClick = { isSendingAlert.setFlag(false) }
    ) {
        Text("CANCELAR", color = Color.LightGray)
    }
}

/**
 * Fixed panels come first in this order, then one row per transmission; an empty list leaves just
 * the panels and the section header.
 */
private fun LazyListScope.radioScreenItems(
    isTransmitting: State<Boolean>,
    currentOperator: State<TacticalOperator>,
    isHighAlertActive: State<Boolean>,
    isNetworkRelayActive: State<Boolean>,
    vhfSignalStrength: State<Boolean>,
    canalSosActivo: State<Boolean>,
    model: TacticalSecurityViewModel,
    activeGroup: State<TacticalOperator>,
    isSecureVoiceEnabled: State<Boolean>,
    isSendingAlert: State<Boolean>,
    alertMessage: State<Boolean>,
    context: Context,
    alertText: MutableState<String>,
    voiceTransmissions: State<List<VhfTransmission>>,
) {

    // 1 Header
    item { headerRow(isTransmitting) }

    item { statusPanel(currentOperator, isHighAlertActive, isNetworkRelayActive, vhfSignalStrength, canalSosActivo) }

    item { pttPanel(model, isNetworkRelayActive, activeGroup, isTransmitting) }

    item { channelPanel(vhfSignalStrength, currentOperator, isSecureVoiceEnabled, model, isSendingAlert, alertMessage) }

    item { controlsPanel(model, isNetworkRelayActive, activeGroup, context, isTransmitting, alertText) }

    // 6 Título transmisiones
    item { transmissionsHeader(voiceTransmissions) }

    // 7 Lista de transmisiones
    val transmissionList = voiceTransmissions.transmissions()
    // No key is given, so rows are tracked by list position; inserting at the front rebinds every
    // row below it.
    items(transmissionList) { transmission ->
        transmissionRow(transmission, model, context)
    }
}

@Composable
private fun headerRow(isHighAlertActive: State<Boolean>) = Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically,
) {
    Column {
        Text(
            "SISTEMA DE RADIO VHF TÁCTICO",
            color = tacticalCyanAccent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.2.sp,
        )
        Text(
            "VHF / Push-to-Talk (VoIP Encriptado)",
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    // In alert state the badge uses a stronger red tint (alpha 0.4) than the green idle tint
    // (alpha 0.15).
    val bgColor = if (isHighAlertActive.isAlert()) tacticalDarkRed.copy(alpha = 0.4f) else tacticalGreenActive.copy(alpha = 0.15f)
    val strokeColor = if (isHighAlertActive.isAlert()) tacticalRedAlert else tacticalGreenActive
    Surface(
        color = bgColor,
        shape = RoundedCornerShape(8.dp),
        border = borderStroke(strokeColor),
    ) { alertSurfaceContent(isHighAlertActive) }
}
