package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

@Composable
fun RadioVhfScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val vhfCurrentChannel by viewModel.vhfCurrentChannel.collectAsState()
    val vhfIsTransmitting by viewModel.vhfIsTransmitting.collectAsState()
    val vhfIsReceiving by viewModel.vhfIsReceiving.collectAsState()
    val vhfVuMeterLevel by viewModel.vhfVuMeterLevel.collectAsState()
    val vhfIsChannelMuted by viewModel.vhfIsChannelMuted.collectAsState()
    val vhfIsGlobalRadioSilence by viewModel.vhfIsGlobalRadioSilence.collectAsState()
    val vhfMutedChannelIds by viewModel.vhfMutedChannelIds.collectAsState()
    val vhfTransmissionHistory by viewModel.vhfTransmissionHistory.collectAsState()
    val operator by viewModel.operator.collectAsState()
    val role by viewModel.currentRole.collectAsState()

    // Held with remember, so it survives recomposition but resets on configuration change. The
    // MutableState itself is passed down so the list content and the dialog buttons can write it.
    val showBroadcastDialog = remember { mutableStateOf(false) }
    // closeBroadcastDialog only clears the open flag, so dismissing keeps this draft for the next
    // opening.
    val broadcastText = remember { mutableStateOf("") }

    // One shared transition drives the push-to-talk pulse for the whole list.
    val infinitePulse = rememberInfiniteTransition(label = "pttPulsing")
    // Scale runs 1.0 to 1.12 in 700 ms, then reverses, so a full pulse takes 1.4 s. Reading it
    // here recomposes the screen on every animation frame.
    val pulseScale by infinitePulse.animateFloat(
        initialValue = 1f, targetValue = 1.12f,
        animationSpec = infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulseScale"
    )

    // Diálogo de difusión de radio
    if (isBroadcastDialogOpen(showBroadcastDialog)) {
        // Shown only while the flag is true. A tap outside or the back key goes through
        // onDismissRequest and closes it without sending.
        AlertDialog(
            onDismissRequest = { closeBroadcastDialog(showBroadcastDialog) },
            confirmButton = { broadcastConfirmButton(viewModel, operator, context, broadcastText, showBroadcastDialog) },
            dismissButton = { broadcastDismissButton(showBroadcastDialog) },
            title = { radioVhfDialogTitle() },
            text = { broadcastDialogText(broadcastText) },
            shape = RoundedCornerShape(12.dp),
            containerColor = tacticalDarkBackground
        )
    }

    // The 28 dp bottom padding lets the last history entry scroll clear of the screen edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) { radioVhfListContent(
            vhfCurrentChannel = vhfCurrentChannel,
            vhfIsTransmitting = vhfIsTransmitting,
            vhfIsReceiving = vhfIsReceiving,
            vhfVuMeterLevel = vhfVuMeterLevel,
            vhfIsChannelMuted = vhfIsChannelMuted,
            vhfIsGlobalRadioSilence = vhfIsGlobalRadioSilence,
            vhfMutedChannelIds = vhfMutedChannelIds,
            vhfTransmissionHistory = vhfTransmissionHistory,
            viewModel = viewModel,
            role = role,
            operator = operator,
            pulseScale = pulseScale,
            context = context,
            showBroadcastDialog = showBroadcastDialog
    ) }
}

/**
 * These helpers take the MutableState rather than its value, so reads and writes reach the same
 * state the screen holds.
 */
private fun isBroadcastDialogOpen(showBroadcastDialog: MutableState<Boolean>) = showBroadcastDialog.value
private fun setBroadcastDialogOpen(showBroadcastDialog: MutableState<Boolean>, open: Boolean) { showBroadcastDialog.value = open }
private fun readBroadcastText(broadcastText: MutableState<String>) = broadcastText.value
private fun closeBroadcastDialog(showBroadcastDialog: MutableState<Boolean>) {
    setBroadcastDialogOpen(showBroadcastDialog, false)
}

@Composable
private fun broadcastDialogText(broadcastText: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Esta difusión emitirá un tono de alarma y transmitirá el mensaje con máxima prioridad a todos los canales sintonizados por motoristas y puestos.", color = tacticalTextSecondary, fontSize = 12.sp)
        // Each keystroke is written straight back to broadcastText. The test tag is the hook UI
        // tests use to type the message.
        OutlinedTextField(
            value = readBroadcastText(broadcastText), onValueChange = { writeBroadcastText(broadcastText, it) },
            modifier = Modifier.fillMaxWidth().testTag("radio_broadcast_input"),
            placeholder = { radioVhfPlaceholder() },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                focusedBorderColor = tacticalRedAlert, unfocusedBorderColor = tacticalCardBorder
            )
        )
    }
}
