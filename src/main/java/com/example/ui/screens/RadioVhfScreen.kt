/*
 * Builds a Compose screen for a VHF push-to-talk radio driven by TacticalSecurityViewModel. The
 * first RadioVhfScreen collects the view model's flows once into State holders. It passes the
 * holders, not their values, down to a LazyColumn of cards, so each card reads only the states it
 * shows and recomposes on its own. User actions go back as view-model calls, with Toasts as
 * feedback. Two remembered MutableState values drive a broadcast dialog: the supervisor card opens
 * it and the dialog buttons close it. A second RadioVhfScreen overload builds a smaller channel
 * selector and detail card, collecting with lifecycle awareness.
 */
package com.example.ui.screens

import android.content.Context
import android.view.MotionEvent
import android.widget.Toast
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicNone
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.model.TacticalOperator
import com.example.model.UserRole
import com.example.service.VhfChannel
import com.example.service.VhfTransmission
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalBluePrimary
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBackground
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalEmeraldAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlin.ranges.coerceAtLeast
import kotlin.text.substringBefore

@Composable
fun RadioVhfScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The context is captured here once and passed down to the handlers that show Toasts. Those
    // handlers run in click and touch callbacks outside composition, where LocalContext cannot be
    // read.
    val context = LocalContext.current
    // Each collectAsState keeps a State that follows its flow while this composable stays in
    // composition. Only the State objects are passed on, and their .value is read further down. A
    // change therefore recomposes the card that reads it, not this whole function.
    val vhfCurrentChannel = viewModel.vhfCurrentChannel.collectAsState()
    val vhfIsTransmitting = viewModel.vhfIsTransmitting.collectAsState()
    val vhfIsReceiving = viewModel.vhfIsReceiving.collectAsState()
    val vhfVuMeterLevel = viewModel.vhfVuMeterLevel.collectAsState()
    val vhfIsChannelMuted = viewModel.vhfIsChannelMuted.collectAsState()
    val vhfIsGlobalRadioSilence = viewModel.vhfIsGlobalRadioSilence.collectAsState()
    val vhfMutedChannelIds = viewModel.vhfMutedChannelIds.collectAsState()
    val vhfTransmissionHistory = viewModel.vhfTransmissionHistory.collectAsState()
    val operator = viewModel.operator.collectAsState()
    val role = viewModel.currentRole.collectAsState()

    // Dialog visibility and the draft text live here, above both the dialog and the list. The
    // supervisor button inside the list opens the dialog, and the dialog's buttons close it and
    // clear the text. remember keeps both values across recompositions only; they reset once this
    // screen leaves composition.
    val showBroadcastDialog = remember { mutableStateOf(false) }
    val broadcastText = remember { mutableStateOf("") }

    // The transition runs for as long as the screen is composed, even while nothing is
    // transmitting. RadioVhfControls applies the resulting scale only while the transmit state is
    // true.
    val infinitePulse = rememberInfiniteTransition(label = "pttPulsing")
    // Scale runs 1.0 to 1.12 in 700 ms, then reverses, so a full pulse takes 1.4 s. The State is
    // passed down, so only the push-to-talk panel reads it on every animation frame.
    val pulseScale = infinitePulse.animateFloat(
        initialValue = 1f, targetValue = 1.12f,
        animationSpec = infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulseScale"
    )

    // Diálogo de difusión de radio
    if (isBroadcastDialogOpen(showBroadcastDialog)) {
        // The AlertDialog is composed only while the flag is true, so closing it means setting the
        // flag to false. Tapping outside the dialog or pressing back calls onDismissRequest. That
        // closes the dialog but leaves broadcastText untouched, so reopening it shows the earlier
        // draft.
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

    // The items come from an extension on LazyListScope and are created lazily, so history rows
    // below the controls compose only when they scroll into view. contentPadding adds 8 dp above
    // the first card and 28 dp below the last. spacedBy puts 12 dp between neighbouring items.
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
 * These one-line helpers read or write a MutableState's value. A read during composition
 * subscribes the calling composable to that state. A write from a click handler schedules
 * recomposition of every composable that has read it.
 */
private fun isBroadcastDialogOpen(showBroadcastDialog: MutableState<Boolean>) = showBroadcastDialog.value
private fun setBroadcastDialogOpen(showBroadcastDialog: MutableState<Boolean>, open: Boolean) { showBroadcastDialog.value = open }
private fun readBroadcastText(broadcastText: MutableState<String>) = broadcastText.value
private fun writeBroadcastText(broadcastText: MutableState<String>, text: String) { broadcastText.value = text }
/**
 * Closing only clears the visibility flag; the draft text is kept.
 */
private fun closeBroadcastDialog(showBroadcastDialog: MutableState<Boolean>) {
    setBroadcastDialogOpen(showBroadcastDialog, false)
}

@Composable
private fun radioVhfDialogTitle() = ComposableSingletonsRadioVhfScreenKt.broadcastDialogTitle()

@Composable
private fun radioVhfPlaceholder() = ComposableSingletonsRadioVhfScreenKt.broadcastPlaceholder()

@Composable
private fun broadcastDialogText(broadcastText: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Esta difusión emitirá un tono de alarma y transmitirá el mensaje con máxima prioridad a todos los canales sintonizados por motoristas y puestos.", color = tacticalTextSecondary, fontSize = 12.sp)
        // The field is fully controlled: it shows broadcastText, and each edit writes the new
        // string back, which recomposes the field with it. Without the write in onValueChange,
        // typed characters would not appear. The test tag radio_broadcast_input lets UI tests find
        // this field.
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

@Composable
private fun broadcastConfirmButton(
    model: TacticalSecurityViewModel,
    currentOperator: State<TacticalOperator>,
    context: Context,
    broadcastText: MutableState<String>,
    showBroadcastDialog: MutableState<Boolean>,
) {
    // The click reads the draft when tapped. Text that is empty or only whitespace does nothing,
    // and the dialog stays open. Otherwise the trimmed text is sent with the operator's fullName
    // as author; for example "  Evacuar sector  " goes out as "Evacuar sector". Only after that
    // call is the dialog closed and the draft cleared, so the next opening starts empty. The Toast
    // comes last.
    Button(
        onClick = {
            if (broadcastText.textValue().isNotBlank()) {
                model.broadcastGlobalAlertVoice(
                    alertMessage = broadcastText.textValue().trim(),
                    authorName = currentOperator.operatorValue().fullName,
                )
                showBroadcastDialog.setFlag(false)
                broadcastText.setText("")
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
private fun broadcastDismissButton(showBroadcastDialog: MutableState<Boolean>) {
    // Cancel only hides the dialog. Like onDismissRequest, it keeps the typed text for the next
    // opening.
    TextButton(
        onClick = { showBroadcastDialog.setFlag(false) }
    ) {
        Text("CANCELAR", color = Color.LightGray)
    }
}

/**
 * Adds the list items in a fixed order: header, status, channel selector, PTT, supervisor
 * controls, history title, then one item per transmission. Every argument is a State holder, and
 * each item lambda reads only the states its card uses. A VU-level change, for instance,
 * recomposes the status card without rebuilding the channel row. The parameter order differs from
 * the call site, which passes every argument by name.
 */
private fun LazyListScope.radioVhfListContent(
    vhfIsGlobalRadioSilence: State<Boolean>,
    vhfIsTransmitting: State<Boolean>,
    vhfIsReceiving: State<Boolean>,
    vhfCurrentChannel: State<VhfChannel>,
    vhfIsChannelMuted: State<Boolean>,
    vhfVuMeterLevel: State<Float>,
    viewModel: TacticalSecurityViewModel,
    vhfMutedChannelIds: State<Set<String>>,
    role: State<UserRole>,
    operator: State<TacticalOperator>,
    pulseScale: State<Float>,
    context: Context,
    showBroadcastDialog: MutableState<Boolean>,
    vhfTransmissionHistory: State<List<VhfTransmission>>,
) {

    // 1 Header
    item { headerRow(vhfIsGlobalRadioSilence) }

    item { statusPanel(vhfIsTransmitting, vhfIsReceiving, vhfCurrentChannel, vhfIsChannelMuted, vhfVuMeterLevel) }

    item { channelPanel(viewModel, vhfCurrentChannel, vhfMutedChannelIds, vhfIsGlobalRadioSilence) }

    item { pttPanel(vhfIsChannelMuted, vhfIsTransmitting, role, viewModel, operator, pulseScale) }

    // The supervisor card receives the dialog flag so that its broadcast button can open the
    // dialog declared in RadioVhfScreen.
    item { controlsPanel(viewModel, vhfCurrentChannel, vhfMutedChannelIds, context, vhfIsGlobalRadioSilence, showBroadcastDialog) }

    // 6 Título transmisiones
    item { transmissionsHeader(vhfTransmissionHistory) }

    // 7 Lista de transmisiones
    val transmissionList = transmissions(vhfTransmissionHistory)
    // The history list is read once while the list content is built, and each entry becomes its
    // own lazy item. Items are identified by their position in the list.
    items(transmissionList) { transmission ->
        transmissionRow(transmission, context)
    }
}

// Readers of the states the list content and the dialog buttons take.
private fun MutableState<String>.textValue() = value
private fun MutableState<String>.setText(text: String) { value = text }
private fun State<TacticalOperator>.operatorValue() = value
private fun MutableState<Boolean>.setFlag(flag: Boolean) { value = flag }
/**
 * Returns the list as the flow last delivered it. An empty list yields no rows, and the history
 * header then shows "0 transmisiones".
 */
private fun transmissions(history: State<List<VhfTransmission>>) = history.value

// Channel selector: one chip per channel of the site's plan; a tap tunes the radio to it.
@Composable
private fun channelPanel(
    viewModel: TacticalSecurityViewModel,
    vhfCurrentChannel: State<VhfChannel>,
    vhfMutedChannelIds: State<Set<String>>,
    vhfIsGlobalRadioSilence: State<Boolean>
) {
    // The channel list is read as a plain property. The subtitle counts its entries; for example,
    // five channels give "5 CANALES".
    val channels = viewModel.vhfAvailableChannels
    TacticalCard(
        title = "Selector de Frecuencias / Sectores",
        subtitle = "${channels.size} CANALES",
        accentColor = tacticalCyanAccent
    ) {
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips are created by index, and each one looks up its channel with items[index], so
            // the index range and the list come from the same read. An empty list gives an empty
            // row.
            items(channels.size) { index ->
                RadioVhfChannelItem(channels, index, viewModel, vhfCurrentChannel, vhfMutedChannelIds, vhfIsGlobalRadioSilence)
            }
        }
    }
}

// Push-to-talk card: the PTT button and the quick codes.
@Composable
private fun pttPanel(
    vhfIsChannelMuted: State<Boolean>,
    vhfIsTransmitting: State<Boolean>,
    role: State<UserRole>,
    viewModel: TacticalSecurityViewModel,
    operator: State<TacticalOperator>,
    pulseScale: State<Float>
) {
    // The Surface only frames the panel; all state reads happen inside RadioVhfControls.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = tacticalCardSurface,
        border = borderStroke(tacticalCardBorder)
    ) {
        RadioVhfControls(viewModel, operator, vhfIsTransmitting, pulseScale, vhfIsChannelMuted, role)
    }
}

// One history entry. The radio is simulated and keeps no audio, so play only tells what it would play.
@Composable
private fun transmissionRow(transmission: VhfTransmission, context: Context) {
    VhfTransmissionCard(transmission) {
        Toast.makeText(context, "Reproduciendo audio: ${transmission.senderName} (${transmission.durationSeconds}s)", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The title block sits on the left and the link badge on the right, pushed apart by SpaceBetween.
 * The silence state is read here for the badge colours and again inside radioLinkBadgeContent.
 * Toggling silence therefore recomposes both the header and the badge content.
 */
@Composable
private fun headerRow(isGlobalRadioSilence: State<Boolean>) = Row(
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
    // In radio silence the badge uses a stronger red tint (alpha 0.4) than the green idle tint
    // (alpha 0.15).
    val bgColor = if (isRadioSilenced(isGlobalRadioSilence)) tacticalDarkRed.copy(alpha = 0.4f) else tacticalGreenActive.copy(alpha = 0.15f)
    // The stroke is red during silence and green otherwise, matching the dot and the label inside
    // the badge.
    val strokeColor = if (isRadioSilenced(isGlobalRadioSilence)) tacticalRedAlert else tacticalGreenActive
    Surface(
        color = bgColor,
        shape = RoundedCornerShape(8.dp),
        border = borderStroke(strokeColor),
    ) { radioLinkBadgeContent(isGlobalRadioSilence) }
}

/**
 * These readers return a Boolean state's value. Called during composition, they subscribe the
 * caller to that state.
 */
private fun isSilenced(state: State<Boolean>) = state.value
private fun isTxActive(state: State<Boolean>) = state.value
private fun isRxActive(state: State<Boolean>) = state.value

@Composable
private fun radioLinkBadgeContent(isGlobalRadioSilence: State<Boolean>) {
    // Silence selects the red dot and "SILENCIO RADIO"; otherwise the dot is green and the label
    // reads "ENLACE QAP". The state is read once for each of the three choices.
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(if (isSilenced(isGlobalRadioSilence)) TacticalRedAlert else TacticalGreenActive)
        )
        Text(
            text = if (isSilenced(isGlobalRadioSilence)) "SILENCIO RADIO" else "ENLACE QAP",
            color = if (isSilenced(isGlobalRadioSilence)) TacticalRedAlert else TacticalGreenActive,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

@Composable
private fun LazyItemScope.statusPanel(
    isTxActiveState: State<Boolean>,
    isReceivingState: State<Boolean>,
    channelState: State<VhfChannel>,
    mutedState: State<Boolean>,
    audioLevelState: State<Float>
) {
    // Transmit takes priority over monitoring for the border highlight
    val borderColor = when {
        // For example, transmit and receive both true give red; receive alone gives amber; neither
        // gives cyan.
        isTxActive(isTxActiveState) -> TacticalRedAlert
        isRxActive(isReceivingState) -> TacticalAmberWarning
        else -> TacticalCyanAccent
    }

    // The border colour is the only state-driven part of this Surface. The same
    // transmit-then-receive priority picks the frequency colour inside RadioVhfContent.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = TacticalDarkBackground,
        border = borderStroke(borderColor)
    ) {
        // The transmit, receive and muted states are passed by position and share one type, so a
        // swapped argument still compiles. The channel comes first here, unlike the parameter order above.
        RadioVhfContent(
            channelState,
            isTxActiveState,
            isReceivingState,
            mutedState,
            audioLevelState
        )
    }
}

// Channel status panel: signal and channel-muted indicators, frequency display and audio level meter.
@Composable
fun RadioVhfContent(
    channel: State<VhfChannel>,
    isTransmitting: State<Boolean>,
    isReceiving: State<Boolean>,
    isChannelMuted: State<Boolean>,
    audioLevel: State<Float>
) {
    // Stacks three blocks 10 dp apart: a telemetry row, the frequency display and the VU meter.
    // Every text or colour here that depends on both transmit and receive checks transmit first.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Telemetría de Canales de Radio VHF
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The RSSI figure is a fixed text and is not read from any state.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(Icons.Default.NetworkCheck, contentDescription = null, modifier = Modifier.size(16.dp), tint = tacticalGreenActive)
                Text(
                    text = "RSSI: -68 dBm",
                    color = tacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }

            Surface(
                shape = RoundedCornerShape(4.dp),
                color = tacticalBluePrimary.copy(alpha = 0.2f),
                border = borderStroke(tacticalBluePrimary.copy(alpha = 0.5f))
            ) {
                Text(
                    text = "VHF",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = tacticalBluePrimary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }

            // This label is a fixed string and does not follow isChannelMuted.
            Text(
                text = "SQL: NORM",
                color = tacticalTextMuted,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // Panel Digital de Frecuencia VHF
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF07111A), RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // Código del canal
            Text(
                text = channel.value.code,
                color = tacticalCyanAccent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )

            // The frequency sits on the left and the status on the right, with their bottom edges
            // aligned so that the 24 sp and 10 sp texts sit on one line.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // Pantalla dominante de Frecuencia
                Text(
                    text = channel.value.frequencyMhz,
                    color = if (isTransmitting.value) tacticalRedAlert else if (isReceiving.value) tacticalAmberWarning else Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )

                // Status priority is transmit, then receiving, then channel muted, then standby, so
                // transmitting wins even while receiving. Channel muted only shows when neither is
                // active.
                Text(
                    text = if (isTransmitting.value) "TX (TRANSMITIENDO)" else if (isReceiving.value) "RX (RECIBIENDO)" else if (isChannelMuted.value) "CANAL SILENCIADO" else "STANDBY / ESCUCHA",
                    color = if (isTransmitting.value) tacticalRedAlert else if (isReceiving.value) tacticalAmberWarning else if (isChannelMuted.value) tacticalTextMuted else tacticalGreenActive,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }

            // channel.value is read for the code, frequency, name and sector texts. All four
            // update together when the tuned channel changes.
            Text(
                text = channel.value.name,
                color = tacticalTextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )

            // Descripción Sectorial
            Text(
                text = channel.value.sectorDescription,
                color = tacticalTextMuted,
                fontSize = 10.sp
            )
        }

        // Indicador Gráfico de Nivel de Señal de Audio
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "MODULACIÓN VU",
                    color = tacticalTextMuted,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace
                )
                // While neither transmitting nor receiving, the label shows "0%". Otherwise it
                // shows the level times 100, truncated, so 0.737 gives "73% PEAK". The colour is
                // red only while transmitting; receiving and idle both use cyan.
                Text(
                    text = if (!isTransmitting.value && !isReceiving.value) "0%" else "${(audioLevel.value * 100).toInt()}% PEAK",
                    color = if (isTransmitting.value) tacticalRedAlert else tacticalCyanAccent,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            // Progress is passed as a lambda, so the bar reads the level while drawing. The colour
            // steps use strict comparisons: above 0.8 is red, above 0.5 is amber, anything else is
            // cyan. So exactly 0.8 shows amber and exactly 0.5 shows cyan.
            LinearProgressIndicator(
                progress = { audioLevel.value },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp)),
                color = if (audioLevel.value > 0.8f) tacticalRedAlert else if (audioLevel.value > 0.5f) tacticalAmberWarning else tacticalCyanAccent,
                trackColor = tacticalCardBorder
            )
        }
    }
}

/** One entry of the VHF channel row; a channel counts as muted when it is muted itself or global silence is on. */
@Composable
internal fun LazyItemScope.RadioVhfChannelItem(
    items: List<VhfChannel>,
    index: Int,
    viewModel: TacticalSecurityViewModel,
    currentChannel: State<VhfChannel>,
    mutedChannels: State<Set<String>>,
    isGlobalSilence: State<Boolean>
) {
    // items[index] throws if the index is outside the list. channelPanel passes indices from 0 to
    // size minus 1 of the same list.
    val channel = items[index]
    // Selection compares ids only, so two entries that share an id would both show as selected.
    val isSelected = channel.id == currentChannel.value.id
    // Global silence marks every chip as muted, whatever the per-channel set holds. Muted only
    // greys the name; the chip can still be tapped and still selects its channel.
    val isMuted   = mutedChannels.value.contains(channel.id) || isGlobalSilence.value
    // The click lambda is remembered per view model and channel. Surface receives the same
    // instance across recompositions, and only a different channel creates a new one.
    val onClick = remember(viewModel, channel) {
        { viewModel.selectVhfChannelById(channel.id) }
    }
    // The test tag follows the id, for example id CH-02 gives "channel_item_CH-02".
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(160.dp)
            .testTag("channel_item_${channel.id}"),
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) tacticalCardElevated else tacticalDarkBackground,
        border = borderStroke(if (isSelected) tacticalCyanAccent else tacticalCardBorder)
    ) {
        Column(
            modifier = Modifier.padding(10.dp)
        ) {
            Text(
                text = channel.id,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (isSelected) tacticalCyanAccent else Color.White,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = channel.name,
                style = MaterialTheme.typography.labelSmall,
                color = if (isMuted) Color.Gray else Color.White,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(2.dp))
            // The frequency string gets the unit appended, so "146.520" is shown as "146.520 MHz".
            Text(
                text = "${channel.frequencyMhz} MHz",
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray,
                fontSize = 10.sp
            )
        }
    }
}

// ── MAIN CONTROLS BLOCK ────────────────────────────────────────

// Push-to-talk panel: the status text, the round PTT button with its pulse ring,
// and the row of quick codes.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun RadioVhfControls(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    transmittingState: State<Boolean>,
    pulseState: State<Float>,
    mutedState: State<Boolean>,
    roleState: State<UserRole>
) {
    // Reading these through delegation inside composition makes changes recompose the panel. The
    // operator and role states are only passed on to handlers, never read here.
    val transmitting by transmittingState
    val muted by mutedState
    val pulse by pulseState

    // Three parts stacked 14 dp apart: the hint line, the PTT button and the quick-code row.
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Muted swaps the hint text and turns it red. It does not detach the touch handler below,
        // which is attached in every state.
        Text(
            text = if (muted) "CANAL SILENCIADO POR SUPERVISIÓN" else "MANTENGA PRESIONADO PARA TRANSMITIR",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = if (muted) TacticalRedAlert else TacticalTextSecondary,
            fontFamily = FontFamily.Monospace
        )

        // ── Large Push-To-Talk Button ──
        Box(
            modifier = Modifier
                .size(170.dp)
                .then(if (transmitting) Modifier.scale(pulse) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            // The halo fills the 170 dp outer box, behind the 140 dp button. With the outer box
            // scaled by the pulse up to 1.12, the halo reaches about 190 dp at its peak.
            if (transmitting) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(TacticalRedAlert.copy(alpha = 0.25f))
                )
            }

            // The fill follows the same priority as the border below: red while transmitting,
            // otherwise grey-black when muted, otherwise blue. Transmitting therefore wins even on
            // a muted channel.
            val buttonBrush = when {
                transmitting -> Brush.radialGradient(listOf(TacticalRedAlert, TacticalDarkRed))
                muted -> Brush.radialGradient(listOf(Color.DarkGray, Color.Black))
                else -> Brush.radialGradient(listOf(TacticalBluePrimary, Color(0xFF0F1E36)))
            }

            // Raw touch events go to handlePttTouch with the operator and role states, so
            // holding and releasing are handled there, not by a click listener.
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .clip(CircleShape)
                    .background(buttonBrush)
                    .border(
                        3.dp,
                        when {
                            transmitting -> TacticalRedAlert
                            muted -> TacticalCardBorder
                            else -> TacticalCyanAccent
                        },
                        CircleShape
                    )
                    .pointerInteropFilter { event ->
                        handlePttTouch(model, operatorState, roleState, event)
                    }
                    .testTag("radio_ptt_main_button"),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(
                        imageVector = if (transmitting) Icons.Default.Mic else Icons.Default.MicNone,
                        contentDescription = "Botón Push-to-Talk",
                        tint = if (transmitting) Color.White else TacticalCyanAccent,
                        modifier = Modifier.size(46.dp)
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = if (transmitting) "HABLANDO" else "PTT",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black,
                        color = Color.White,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.sp
                    )
                    Text(
                        text = if (transmitting) "ROGER BEEP ACTIVO" else "PUSH TO TALK",
                        fontSize = 9.sp,
                        color = if (transmitting) Color.Yellow else TacticalTextMuted,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // ── Fast Codes Row ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each quick code has weight 1, so the four share the row width equally after the 6 dp
            // gaps. Only SOS passes isEmergency = true, which switches its colours to red. The
            // handlers take the State holders and read them when tapped, so each tap uses the
            // current operator and role.
            QuickTacticalCodeButton("QAP", "A la escucha", Modifier.weight(1f), false) { onQapClick(model, operatorState, roleState) }
            QuickTacticalCodeButton("10-4", "Entendido", Modifier.weight(1f), false) { onTenFourClick(model, operatorState, roleState) }
            QuickTacticalCodeButton("ROND\u00cdN", "Sin Novedad", Modifier.weight(1f), false) { onRondinClick(model, operatorState, roleState) }
            QuickTacticalCodeButton("SOS", "Alerta R\u00e1pida", Modifier.weight(1f), true) { onSosClick(model, operatorState, roleState) }
        }
    }
}

// This excerpt holds the push-to-talk touch handler and the quick-reply actions
// of the VHF radio screen, plus the supervisor control panel item.

private fun selectedOperator(operatorState: State<TacticalOperator>) = operatorState.value
/**
 * The PTT and quick-code handlers call these readers at event time, outside composition. They
 * return the latest value and subscribe nothing.
 */
private fun selectedRole(roleState: State<UserRole>) = roleState.value

// Starts transmitting on press, stops on release or cancel; other touch actions are not consumed.
private fun handlePttTouch(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>,
    motionEvent: MotionEvent
): Boolean {
    // The action is compared unmasked. Multi-touch pointer actions match none of these cases, fall
    // to else and return false. Returning true for the down event claims the gesture, so the
    // matching up or cancel is delivered to this handler.
    return when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
            // Start passes the operator's name and user id, both read when the finger goes down.
            model.startPttTransmission(
                selectedOperator(operatorState).fullName,
                selectedOperator(operatorState).userId
            )
            true
        }
        // Cancel ends the transmission like a release does. A transmission started by a press is
        // therefore also stopped when the gesture is taken away before the finger lifts. Stop also
        // passes the role title, read at that moment.
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            model.stopPttTransmission(
                selectedOperator(operatorState).fullName,
                selectedOperator(operatorState).userId,
                selectedRole(roleState).title
            )
            true
        }
        else -> false
    }
}

/**
 * Sends a complete transmission in one tap: a start immediately followed by a stop, with a fixed
 * text as the fourth argument. Both calls use the operator read at tap time. The other three quick
 * codes repeat this pattern and differ only in their text.
 */
private fun onQapClick(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "QAP. Operador a la escucha en sector."
    )
}

private fun onTenFourClick(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "10-4 central, recibido conforme."
    )
}

private fun onRondinClick(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "Puesto cubierto sin novedades."
    )
}

/**
 * SOS goes through the same start-then-stop path as the other codes. Its emergency look comes only
 * from isEmergency in QuickTacticalCodeButton.
 */
private fun onSosClick(
    model: TacticalSecurityViewModel,
    operatorState: State<TacticalOperator>,
    roleState: State<UserRole>
) {
    model.startPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId
    )
    model.stopPttTransmission(
        selectedOperator(operatorState).fullName,
        selectedOperator(operatorState).userId,
        selectedRole(roleState).title,
        "\uD83D\uDEA8 SOLICITO APOYO INMEDIATO EN MI SECTOR."
    )
}

@Composable
private fun LazyItemScope.controlsPanel(
    model: TacticalSecurityViewModel,
    channelState: State<VhfChannel>,
    mutedState: State<Set<String>>,
    context: Context,
    silenceState: State<Boolean>,
    showBroadcastDialog: MutableState<Boolean>
) {
    // TacticalCard supplies the frame, the "NIVEL ADMIN" badge and the amber accent. The content
    // lambda hands every state on to supervisorPanelBody unread.
    TacticalCard(
        title = "Panel de Control de Radio (Supervisor / SOC)",
        badgeText = "NIVEL ADMIN",
        accentColor = tacticalAmberWarning
    ) {
        // The card's content scope is the receiver, the column the panel body lays itself out in.
        supervisorPanelBody(model, channelState, mutedState, context, silenceState, showBroadcastDialog)
    }
}

private fun selectedChannel(channelState: State<VhfChannel>) = channelState.value
private fun mutedChannels(mutedState: State<Set<String>>) = mutedState.value
private fun isRadioSilenced(silenceState: State<Boolean>) = silenceState.value

// Content of the tactical card: channel mute, radio silence, global alert and simulate buttons.
@Composable
private fun ColumnScope.supervisorPanelBody(
    viewModel: TacticalSecurityViewModel,
    channelState: State<VhfChannel>,
    mutedState: State<Set<String>>,
    context: Context,
    silenceState: State<Boolean>,
    showBroadcastDialog: MutableState<Boolean>
) {
    // Two half-width toggles sit on top, followed by the full-width broadcast and simulate
    // buttons, all 8 dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The colour, icon and label all follow the same test: whether the tuned channel's id
            // is in the muted set. Muted gives the elevated colour with "DESILENCIAR"; not muted
            // gives translucent dark red with "SILENCIAR CANAL".
            Button(
                onClick = { toggleMuteChannel(viewModel, context, channelState, mutedState) },
                modifier = Modifier
                    .weight(1f)
                    .testTag("btn_mute_channel"),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (selectedChannel(channelState).id in mutedChannels(mutedState)) {
                        TacticalCardElevated
                    } else {
                        TacticalDarkRed.copy(alpha = 0.5f)
                    }
                ),
                border = borderStroke(TacticalAmberWarning)
            ) {
                muteChannelButtonContent(mutedState, channelState)
            }
            // While silence is active, the button fills red and offers "LEVANTAR SILENCIO".
            // Otherwise it uses the elevated colour and offers "SILENCIO GLOBAL".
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
                silenceAllButtonContent(isRadioSilenced(silenceState))
            }
        }
        // This click only hands over showBroadcastDialog and makes no view-model call here.
        Button(
            onClick = { openBroadcastDialog(showBroadcastDialog) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("btn_global_alert_broadcast"),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
        ) {
            globalAlertLabel()
        }
        // Hands a fixed inbound message to the view model. Any effect on this screen comes back
        // through the collected flows.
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
    // Read before the toggle: the collected set may or may not have caught up with it afterwards.
    val wasMuted = selectedChannel(channelState).id in mutedChannels(mutedState)
    viewModel.toggleMuteChannel(selectedChannel(channelState).id)
    // For example, channel CH-02 not muted before the tap gives "Canal CH-02 silenciado"; muted
    // before the tap gives "Canal CH-02 habilitado".
    Toast.makeText(
        context,
        if (!wasMuted) {
            val channelId = selectedChannel(channelState).id
            "Canal " + channelId + " silenciado"
        } else {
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
    // The icon shows the action a tap would take: VolumeUp to unmute a muted channel, VolumeOff to
    // mute it.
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
    // This content is emitted inside OutlinedButton's content row, so the icon, spacer and text
    // lay out side by side.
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
    // The value is read once and used for both the request and the Toast, so the message matches
    // the requested change. For example, false before the tap asks for silence and shows
    // "¡SILENCIO DE RADIO GLOBAL ACTIVO!".
    val silenced = isRadioSilenced(silenceState)
    viewModel.setGlobalRadioSilence(!silenced)
    Toast.makeText(
        context,
        if (!silenced) "¡SILENCIO DE RADIO GLOBAL ACTIVO!" else "Silencio de radio levantado",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Contenido del botón de silencio global: icono de micrófono apagado y el texto
 * que alterna entre activar y levantar el silencio.
 */
@Composable
private fun RowScope.silenceAllButtonContent(isSilenced: Boolean) {
    // Takes a plain Boolean, so the caller's read of the silence state is what subscribes to
    // changes.
    Icon(Icons.Default.MicOff, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
    Spacer(Modifier.width(4.dp))
    Text(
        text = if (isSilenced) "LEVANTAR SILENCIO" else "SILENCIO GLOBAL",
        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}

/**
 * Only sets the flag. The dialog in RadioVhfScreen appears on the next recomposition, with
 * whatever draft text was left in it.
 */
private fun openBroadcastDialog(showBroadcastDialog: MutableState<Boolean>) {
    setBroadcastDialogOpen(showBroadcastDialog, true)
}

private fun onSimulateInboundClick(model: TacticalSecurityViewModel) {
    // All four arguments are fixed, so every tap sends the same sender, role, id and transcript.
    model.simulateInboundRadioTraffic(
        senderName = "Sgto. T. Ibarra (Móvil Moto 1)",
        senderRole = "Motorista",
        senderId = "NAD-M-44",
        transcript = "Central, móvil 1 en recorrido Lote 120. Todo en orden, sin novedades."
    )
}

/** Cabecera mono del Historial de Emisiones. */
@Composable
private fun LazyItemScope.transmissionsHeader(state: State<List<VhfTransmission>>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "HISTORIAL DE AUDIO TRANSMITIDO",
            color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        // The count is the history list's size, read in this item's scope, so a new entry updates
        // the number.
        Text("${transmissions(state).size} transmisiones", color = tacticalTextMuted, fontSize = 11.sp)
    }
}

@Composable
private fun QuickTacticalCodeButton(code: String, meaning: String, modifier: Modifier = Modifier, isEmergency: Boolean = false, onClick: () -> Unit) {
    // isEmergency switches the background, border and code colour together. The meaning line keeps
    // the muted colour in both cases and is cut to one line.
    val bgBase = if (isEmergency) tacticalDarkRed.copy(alpha = 0.5f) else tacticalCardElevated
    val borderBase = if (isEmergency) tacticalRedAlert else tacticalCardBorder
    val colorText = if (isEmergency) tacticalRedAlert else tacticalCyanAccent

    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = bgBase,
        border = borderStroke(borderBase)
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp, horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(code, color = colorText, fontSize = 11.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Text(meaning, color = tacticalTextMuted, fontSize = 8.sp, maxLines = 1)
        }
    }
}

@Composable
fun VhfTransmissionCard(
    tx: VhfTransmission,
    onClick: () -> Unit
) {
    // An exact, case-sensitive match on two priority strings. Any other value, including a
    // differently cased one, gets the normal border and colours.
    val isEmergency = tx.priority == "SOS_EMERGENCIA" || tx.priority == "ALERTA_GLOBAL"
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vhf_tx_card_${tx.transmissionId}"),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardSurface,
        border = borderStroke(if (isEmergency) tacticalRedAlert else tacticalCardBorder)
    ) {
        // isEmergency is computed once and passed down as isAlert, which colours the dot, the
        // transcript and the waveform bars.
        VhfTransmissionCardContent(tx, isEmergency, onClick)
    }
}

@Composable
private fun VhfTransmissionCardContent(
    transmission: VhfTransmission,
    isAlert: Boolean,
    onPlayClick: () -> Unit
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Sender and timestamp header
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(if (isAlert) tacticalRedAlert else tacticalGreenActive)
                )
                Text(
                    text = transmission.senderName,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "(${transmission.senderRole})",
                    color = tacticalTextMuted,
                    fontSize = 10.sp
                )
            }
            Text(
                text = transmission.timestamp,
                color = tacticalTextMuted,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // Transmission content
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = tacticalDarkBackground,
            shape = RoundedCornerShape(6.dp)
        ) {
            vhfTranscriptText(
                transmission = transmission,
                isAlert = isAlert
            )
        }

        // Audio waveform & playback
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Waveform bars
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // Each amplitude is scaled by 20 into dp. For example, 0.5 gives a 10 dp bar,
                // while 0.1 gives 2 dp and is raised to the 4 dp minimum. An empty waveform draws
                // no bars, and the duration text follows the spacer directly.
                transmission.audioWaveform.forEach { amp ->
                    val barHeight = (amp * 20).dp
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .height(barHeight.coerceAtLeast(4.dp))
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (isAlert) tacticalRedAlert else tacticalCyanAccent)
                    )
                }
                Spacer(modifier = Modifier.width(6.dp))
                // Only the part of the channel name before the first colon is kept, so "CH-03:
                // Norte" shows as "CH-03". A name without a colon is shown whole.
                Text(
                    text = "${transmission.durationSeconds}s | ${transmission.channelName.substringBefore(':')}",
                    color = tacticalTextMuted,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace
                )
            }

            // The 28 dp round button runs onPlayClick, which transmissionRow supplies.
            IconButton(
                onClick = onPlayClick,
                modifier = Modifier
                    .size(28.dp)
                    .background(tacticalCardElevated, CircleShape)
            ) {
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = "Play Radio Audio",
                    tint = tacticalCyanAccent,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

// Transcript panel of a history card; an alert's text shows in the alert red.
@Composable
private fun vhfTranscriptText(transmission: VhfTransmission, isAlert: Boolean) {
    // An empty or whitespace-only transcript shows the placeholder "(Audio sin transcripción)"
    // instead.
    Text(
        text = transmission.transcript.ifBlank { "(Audio sin transcripción)" },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
        color = if (isAlert) tacticalRedAlert else Color.White,
        fontSize = 12.sp
    )
}

/**
 * A second entry point whose default view model comes from viewModel(), scoped to the nearest
 * ViewModelStoreOwner. It builds only a channel selector and a detail card for the tuned channel.
 */
@Composable
fun RadioVhfScreen(
    viewModel: TacticalSecurityViewModel = viewModel(),
    onBack: () -> Unit,
    onCodeEdited: () -> Unit,
    onNavigateToHub: () -> Unit,
    onNavigateToTactical: () -> Unit,
    onNavigateToRadio: () -> Unit,
    onNavigateToWatchdog: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    // The current channel id is collected with lifecycle awareness and read at once, so this whole
    // function recomposes when the tuned channel changes. Both items compare against this single
    // id.
    val selectedChannelId = viewModel.vhfCurrentChannel.collectAsStateWithLifecycle().value.id

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        /** SECTOR 1: LISTA DE CANALES (VHF SELECTOR) */
        item {
            TacticalCard(
                title = "Selector de Frecuencias / Sectores",
                subtitle = "${viewModel.vhfAvailableChannels.size} CANALES",
                accentColor = tacticalCyanAccent
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The list overload of items hands each lambda the channel itself. Selection
                    // is decided by comparing ids, and a tap selects the channel by its id.
                    items(viewModel.vhfAvailableChannels) { ch ->
                        val isSelected = selectedChannelId == ch.id

                        // The modifier order puts the background and the click target outside the
                        // padding, so the whole pill, padding included, is tinted and tappable.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .background(if(isSelected) tacticalCyanAccent.copy(alpha=0.2f) else Color(0xFF1E293B), RoundedCornerShape(8.dp))
                                .clickable { viewModel.selectVhfChannelById(ch.id) }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = ch.name,
                                color = if(isSelected) Color.Cyan else Color.White,
                                fontSize = 11.sp,
                                fontWeight = if(isSelected) FontWeight.ExtraBold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        /** SECTOR 2: DETALLE / CONTROLES DE CANAL */
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = tacticalCardSurface,
                border = borderStroke(tacticalCardBorder)
            ) {
                // firstOrNull returns null when the collected id is not in the list. The TX-target
                // row is then left out, while the squelch row still shows.
                val activeChannelObj = viewModel.vhfAvailableChannels.firstOrNull { it.id == selectedChannelId }

                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (activeChannelObj != null) {
                        // Seleccionar como TX target: the radio keys on the tuned channel, so the tuned
                        // channel is the TX target
                        val isTx = selectedChannelId == activeChannelObj.id
                        // A tap passes the channel object itself to selectVhfChannel, rather than
                        // its id.
                        Row(
                            modifier = Modifier.fillMaxWidth().background(
                                if(isTx) tacticalEmeraldAccent.copy(alpha = 0.15f) else Color(0xFF1E293B), RoundedCornerShape(8.dp)
                            ).clickable { viewModel.selectVhfChannel(activeChannelObj) }.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = if(isTx) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                                    contentDescription = null,
                                    tint = if(isTx) tacticalEmeraldAccent else Color.Gray,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Fijar como Objetivo de Salida (TX Target)",
                                    color = if(isTx) Color.White else Color.LightGray,
                                    fontSize = 11.sp,
                                    fontWeight = if(isTx) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        }
                    }

                    // Monitorizar Squelch activo si captura envolvente de INPUT
                    // The flow is collected only while the lifecycle is at least STARTED, so the
                    // value stops updating while the screen is in the background. The radio keeps
                    // no RSSI reading, so none is shown here.
                    val isSquelchActive by viewModel.vhfIsReceiving.collectAsStateWithLifecycle()

                    Row(
                        modifier = Modifier.fillMaxWidth().background(Color(0xFF1E293B), RoundedCornerShape(8.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // While receiving, the icon and the text turn cyan and the text
                            // reports detected squelch. Otherwise the icon is grey and the text,
                            // in light grey, reports a clean input.
                            Icon(Icons.Default.VolumeUp, contentDescription = null, tint = if(isSquelchActive) tacticalCyanAccent else Color.Gray, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = if(isSquelchActive) "Detección Squelch Activo (RF Recibido)" else "Input Limpio (Ruido Base)",
                                color = if(isSquelchActive) tacticalCyanAccent else Color.LightGray,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
