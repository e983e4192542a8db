/*
 * Draws the bodycam control card, which shows either a setup view or a live-recording view,
 * depending only on bodycamState.isProcedureActive from the caller. The code only reads
 * bodycamState and never assigns it. Every request to start or stop recording, toggle the vest
 * lock or change coverage goes out through the callbacks, so the view switches only after the
 * caller recomposes it with a new state. Two values are kept locally across recompositions: the
 * procedure type chosen before starting, and whether the stop confirmation dialog is open. Feature
 * flags enable the start button and add a restriction banner, and one MM:SS string feeds the card
 * badge, the live REC counter and the dialog text.
 */
package com.example.ui.components

import android.widget.Toast
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.SignalCellularConnectedNoInternet0Bar
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.NetworkSignalStatus
import com.example.model.TacticalBodycamState
import com.example.model.TacticalFeatureFlags
import com.example.model.TacticalProcedureType
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBlueDark
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary

/**
 * Tarjeta de control de la Bodycam Táctica: selección e inicio del procedimiento operativo,
 * estado de la grabación de evidencia y del streaming al SOC, y simulación de cobertura celular.
 */
@Composable
fun BodycamProcedureControlCard(
    bodycamState: TacticalBodycamState,
    featureFlags: TacticalFeatureFlags,
    onStartProcedure: (TacticalProcedureType) -> Unit,
    onStopProcedure: () -> Unit,
    onToggleVestLock: () -> Unit,
    onSimulateCoverageChange: (NetworkSignalStatus) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once per composition so the click lambdas below can show toasts. The lambdas capture
    // this value instead of reading the composition local themselves.
    val context = LocalContext.current
    // This choice lives only in this composition and is not reported to the caller while browsing.
    // The caller receives it only through onStartProcedure when the start button is pressed, so
    // tapping a tile does not change bodycamState.
    var selectedProcedureType by remember { mutableStateOf(TacticalProcedureType.PATRULLAJE_PREVENTIVO) }

    // Confirmación de cierre
    var showStopConfirm by remember { mutableStateOf(false) }

    // Pulso de grabación (rojo pulsante)
    val infiniteTransition = rememberInfiniteTransition(label = "bodycam_rec")
    // The transition is created whether or not a procedure is active, but only the active branch
    // reads recAlpha. Each 400 ms linear leg goes from 0.2 to 1, and RepeatMode.Reverse plays it
    // back, so one full fade out and in takes 800 ms and the dot never becomes fully transparent.
    val recAlpha by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(400, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "recAlpha"
    )

    // Formateador de duración (MM:SS)
    val minutes = bodycamState.durationSeconds / 60
    val seconds = bodycamState.durationSeconds % 60
    // Worked example: durationSeconds = 125 gives minutes 2 and seconds 5, so "02:05". %02d sets
    // only a minimum width, so 6000 seconds gives "100:00" rather than wrapping. The same string
    // is reused in the badge, the REC label and the stop dialog.
    val timeStr = String.format("%02d:%02d", minutes, seconds)

    // The title, badge text and badge colour all follow isProcedureActive. While recording, the
    // badge shows the running time in red; while idle, it shows a fixed green standby label.
    TacticalCard(
        modifier = modifier,
        title = if (bodycamState.isProcedureActive) "BODYCAM ACTIVA: ${bodycamState.procedureType.title}" else "Bodycam Táctica & Grabación de Evidencia",
        badgeText = if (bodycamState.isProcedureActive) "REC $timeStr" else "STANDBY / LISTO",
        badgeColor = if (bodycamState.isProcedureActive) tacticalRedAlert else tacticalGreenActive
    ) {
        // Exactly one of the two branches below is composed on each pass. Switching between them
        // depends only on the caller's isProcedureActive, not on anything the buttons set locally.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Setup view: procedure picker, recording parameters, optional camera restriction
            // banner and the start button.
            if (!bodycamState.isProcedureActive) {
                // UI de Selección de Inicio de Procedimiento
                Text(
                    text = "TIPO DE PROCEDIMIENTO OPERATIVO:",
                    fontSize = 9.sp,
                    color = tacticalTextSecondary,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )

                // Selector de procedimiento
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first three constants of TacticalProcedureType, in declaration
                    // order, are offered as tiles; any further constants are not selectable here.
                    // If there are fewer than three, take returns all of them.
                    val procedures = TacticalProcedureType.values().take(3) // Sólo los 3 primeros tipos
                    // Each tile compares itself with the remembered selection, so exactly one tile
                    // is highlighted when the selection is one of the listed types.
                    procedures.forEach { proc ->
                        val isSelected = selectedProcedureType == proc
                        // weight(1f) on every tile makes them share the row width equally.
                        // Clicking a tile only updates the local selection, which recomposes the
                        // row with the new highlight.
                        Surface(
                            modifier = Modifier.weight(1f).clickable { selectedProcedureType = proc },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSelected) tacticalBluePrimary.copy(alpha = 0.4f) else tacticalCardElevated,
                            border = borderStroke(if (isSelected) tacticalCyanAccent else tacticalCardBorder)
                        ) {
                            // Stacks the icon above the title, both centred within the tile.
                            Column(
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The icon uses the procedure title as its content description, so
                                // accessibility services read the full title even though the
                                // visible text below may be shortened.
                                Icon(
                                    imageVector = proc.icon,
                                    contentDescription = proc.title,
                                    modifier = Modifier.size(18.dp),
                                    tint = if (isSelected) tacticalCyanAccent else tacticalTextMuted
                                )
                                // Fixed gap between the icon and the label.
                                Spacer(modifier = Modifier.height(4.dp))
                                // Titles longer than 16 characters are cut with take(16), so a
                                // 20-character title shows only its first 16 characters. maxLines
                                // = 1 also keeps the label on a single line, so all tiles keep the
                                // same height.
                                Text(
                                    text = proc.title.take(16), // Truncado para mantener consistencia
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelected) Color.White else tacticalTextSecondary,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }

                // Parámetros de grabación y streaming según los flags
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Built from two independent flags, giving four possible texts. For example,
                    // isHighRes1080pRecording false with isBodycamStreamingEnabled true gives
                    // "Parámetros: 720p (Local) • WebRTC SOC Activo".
                    Text(
                        text = "Parámetros: ${if (featureFlags.isHighRes1080pRecording) "1080p / 30fps (Local)" else "720p (Local)"} • ${if (featureFlags.isBodycamStreamingEnabled) "WebRTC SOC Activo" else "Sólo Local"}",
                        fontSize = 10.sp,
                        color = tacticalTextMuted,
                        fontFamily = FontFamily.Monospace
                    )
                    // This badge has no condition. It appears in the setup view whatever the flags
                    // are set to.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = tacticalGreenActive.copy(alpha = 0.15f)
                    ) {
                        // The label is constant text and is not tied to any sync state in
                        // bodycamState.
                        Text(
                            text = "HOT-SYNC ACTIVO",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            color = tacticalGreenActive,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                        )
                    }
                }

                // The banner appears only when camera hardware is disabled. It sits just above the
                // start button, which the same flag also disables.
                if (!featureFlags.isCameraHardwareEnabled) {
                    // A tinted fill with a red border marks this as a restriction notice rather
                    // than a regular panel.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = tacticalRedAlert.copy(alpha = 0.15f),
                        border = borderStroke(tacticalRedAlert)
                    ) {
                        // Puts the block icon beside the explanatory text.
                        Row(
                            modifier = Modifier.padding(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null content description leaves the icon to the screen reader as
                            // decoration, because the text next to it carries the message.
                            Icon(Icons.Filled.Block, null, tint = tacticalRedAlert, modifier = Modifier.size(16.dp))
                            // This is fixed text and is not taken from the flags or the state.
                            Text(
                                text = "OPERADOR CON RESTRICCIÓN PRIVADA: El acceso a cámara de hardware está denegado. La grabación de evidencia está inhabilitada.",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = tacticalRedAlert
                            )
                        }
                    }
                }

                // The button is enabled only when both isCameraHardwareEnabled and
                // isBodycamModuleEnabled are true. When pressed, it passes the locally selected
                // type to onStartProcedure; the view changes to the active branch only once the
                // caller reports isProcedureActive.
                Button(
                    onClick = {
                        if (!featureFlags.isCameraHardwareEnabled) {
                            // Inside onClick, a disabled camera flag shows a short denial toast
                            // instead of starting.
                            Toast.makeText(context, "Operación denegada: Cámara restringida por supervisión", Toast.LENGTH_SHORT).show()
                            // Returns from the onClick lambda only, so neither onStartProcedure
                            // nor the success toast runs.
                            return@Button
                        }
                        onStartProcedure(selectedProcedureType)
                        Toast.makeText(context, "🔴 PROCEDIMIENTO INICIADO: Grabando evidencia 1080p & Streaming SOC", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .testTag("start_bodycam_procedure_btn"),
                    enabled = featureFlags.isCameraHardwareEnabled && featureFlags.isBodycamModuleEnabled,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = tacticalRedAlert,
                        disabledContainerColor = tacticalCardElevated
                    )
                ) {
                    // The icon is tinted with the same colour used as the button's disabled
                    // container colour.
                    Icon(Icons.Filled.FiberManualRecord, null, tint = tacticalCardElevated, modifier = Modifier.size(20.dp))
                    // Fixed horizontal gap between the icon and the label inside the button row.
                    Spacer(modifier = Modifier.width(8.dp))
                    // The label is fixed and does not change with the selected procedure type.
                    Text("INICIAR PROCEDIMIENTO DE GRABACIÓN TÁCTICA", fontWeight = FontWeight.Black, fontSize = 12.sp)
                }

            } else {
                // UI MIENTRAS EL PROCEDIMIENTO ESTÁ ACTIVO
                // Resolución y Hardware de Grabación
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color.Black.copy(alpha = 0.6f),
                    border = borderStroke(tacticalRedAlert.copy(alpha = 0.6f))
                ) {
                    // Live panel: REC header, storage and streaming figures, then the forensic
                    // watermark preview, separated by 8 dp.
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keeps the REC counter on the left and the resolution badge on the right.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The dot's colour alpha follows recAlpha on every animation frame,
                            // which produces the pulse.
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                // Punto rojo parpadeante REC
                                Box(
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clip(CircleShape)
                                        .background(tacticalRedAlert.copy(alpha = recAlpha))
                                )
                                // Shows the same MM:SS value as the card badge, in a larger
                                // monospace font.
                                Text(
                                    text = "REC $timeStr",
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Black,
                                    color = Color.White,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            // A light red background behind the resolution text.
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = tacticalRedAlert.copy(alpha = 0.2f)
                            ) {
                                // videoResolution is cut to its first 9 characters. For example, a
                                // 10-character value such as "1920x1080p" would show as
                                // "1920x1080"; shorter values appear unchanged.
                                Text(
                                    text = bodycamState.videoResolution.take(9),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = tacticalRedAlert,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }

                        // Detalles en vivo
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Almacenamiento
                            Surface(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                color = tacticalCardElevated,
                                border = borderStroke(tacticalCardBorder)
                            ) {
                                // Storage column: label, megabytes used, and a fixed codec line.
                                Column(
                                    modifier = Modifier.padding(8.dp),
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top
                                ) {
                                    // This is a fixed heading with no link to state.
                                    Text(text = "EVIDENCIA LOCAL", fontSize = 9.sp, color = tacticalTextMuted, fontFamily = FontFamily.Monospace)
                                    // Shown as the state holds it (one decimal), with no unit
                                    // conversion.
                                    Text(text = "${bodycamState.localStorageUsedMb} MB", fontSize = 16.sp, fontWeight = FontWeight.Black, color = tacticalGreenActive, fontFamily = FontFamily.Monospace)
                                    // This text is constant. It does not follow
                                    // isHighRes1080pRecording or videoResolution, so it may differ
                                    // from the badge above.
                                    Text(text = "1080p @ 30fps / H.264", fontSize = 9.sp, color = tacticalTextSecondary, fontFamily = FontFamily.Monospace)
                                }
                            }

                            // Streaming WebRTC / Estado de Red
                            Surface(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                color = tacticalCardElevated,
                                border = borderStroke(if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) tacticalRedAlert else tacticalCyanAccent)
                            ) {
                                // Streaming column: its contents and the panel border both depend
                                // on whether the network status is OFFLINE_SIN_COBERTURA.
                                Column(
                                    modifier = Modifier.padding(8.dp),
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top
                                ) {
                                    // This is a fixed heading for the streaming column.
                                    Text(text = "STREAMING SOC", fontSize = 9.sp, color = tacticalTextMuted, fontFamily = FontFamily.Monospace)
                                    // Only OFFLINE_SIN_COBERTURA shows the buffer view. Every
                                    // other NetworkSignalStatus value falls through to the bitrate
                                    // and latency view.
                                    if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) {
                                        // When there is no coverage, a red BUFFER LOCAL label
                                        // replaces the bitrate figure.
                                        Text(text = "BUFFER LOCAL", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = tacticalRedAlert, fontFamily = FontFamily.Monospace)
                                        // Shows the offline buffer count straight from the state,
                                        // with no conversion applied.
                                        Text(text = "${bodycamState.bufferedOfflineChunks} chunks encolados", fontSize = 9.sp, color = tacticalAmberWarning, fontFamily = FontFamily.Monospace)
                                    } else {
                                        // Bitrate in kbps, taken straight from the state.
                                        Text(text = "${bodycamState.streamingBitrateKbps} kbps", fontSize = 16.sp, fontWeight = FontWeight.Black, color = tacticalCyanAccent, fontFamily = FontFamily.Monospace)
                                        // Latency in ms, taken straight from the state; the code
                                        // does not format it or check its range.
                                        Text(text = "${bodycamState.streamingLatencyMs} ms latencia", fontSize = 9.sp, color = tacticalTextSecondary, fontFamily = FontFamily.Monospace)
                                    }
                                }
                            }
                        }

                        // Watermark Forense Inmutable Preview
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(6.dp),
                            color = tacticalDarkBackground.copy(alpha = 0.8f)
                        ) {
                            // Two monospace lines previewing the watermark fields taken from the
                            // state.
                            Column(
                                modifier = Modifier.padding(6.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The timestamp and coordinates are inserted with default string
                                // conversion, with no rounding or formatting.
                                Text(
                                    text = "WATERMARK FORENSE: ${bodycamState.watermarkTimestamp} | LAT: ${bodycamState.currentGpsLat} LNG: ${bodycamState.currentGpsLng}",
                                    fontSize = 9.sp,
                                    color = tacticalTextSecondary,
                                    fontFamily = FontFamily.Monospace
                                )
                                // Only the first 20 characters of forensicFileHash are shown, and
                                // "..." is always added after them, even when the hash is 20
                                // characters or shorter or empty.
                                Text(
                                    text = "MÓVIL: ${bodycamState.vehicleId} | OP: ${bodycamState.operatorId} | SHA256: ${bodycamState.forensicFileHash.take(20)}...",
                                    fontSize = 9.sp,
                                    color = tacticalCyanAccent,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                    }
                }

                // Herramientas dinámicas de TÁCTICA
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Botón de candado del chaleco
                    Button(
                        onClick = onToggleVestLock,
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .testTag("toggle_vest_lock_btn"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = tacticalBlueDark
                        ),
                        border = borderStroke(tacticalCyanAccent)
                    ) {
                        // A null content description means the screen reader announces the button
                        // by its text label.
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = tacticalCyanAccent
                        )
                        // Fixed gap between the lock icon and the label.
                        Spacer(modifier = Modifier.width(6.dp))
                        // The label is constant. Nothing in this composable shows whether the vest
                        // is currently locked; that is left to onToggleVestLock and the caller.
                        Text(
                            text = "CANDADO CHALECO",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    // Botón de Simulación de Caída de Cobertura Celular
                    Button(
                        onClick = {
                            // Alterna entre sin cobertura y 5G
                            val nextStatus = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) {
                                // Leaving the offline state always requests CELULAR_5G, whatever
                                // status was in effect before the drop.
                                NetworkSignalStatus.CELULAR_5G
                            } else {
                                // Any status other than OFFLINE_SIN_COBERTURA, not only 5G, moves
                                // to offline. The toast uses nextStatus, the requested value, so
                                // its message is shown before the caller has applied it to
                                // bodycamState.
                                NetworkSignalStatus.OFFLINE_SIN_COBERTURA
                            }
                            onSimulateCoverageChange(nextStatus)
                            Toast.makeText(
                                context,
                                if (nextStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA)
                                    "⚠️ ZONA SOMBRA SIN SEÑAL: Grabación local 1080p continúa en buffer"
                                else "✅ SEÑAL 5G RESTABLECIDA: Sincronizando buffer con SOC",
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .testTag("simulate_signal_drop_btn"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) tacticalRedAlert.copy(alpha = 0.2f) else tacticalCardElevated
                        ),
                        border = borderStroke(if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) tacticalRedAlert else tacticalGreenActive)
                    ) {
                        // The icon and label inside the coverage button are chosen from the
                        // current bodycamState, not from nextStatus. They change only after the
                        // caller passes the updated status.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Offline shows the no-internet signal icon; every other status shows
                            // the full-signal icon.
                            Icon(
                                imageVector = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) Icons.Default.SignalCellularConnectedNoInternet0Bar else Icons.Default.SignalCellularAlt,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) tacticalRedAlert else tacticalGreenActive
                            )
                            // Every non-offline status shows the same "RED 5G / 4G OK" label, so
                            // the exact network type is not shown here.
                            Text(
                                text = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) "OFFLINE (BUFFER)" else "RED 5G / 4G OK",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) tacticalRedAlert else tacticalGreenActive,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }

                // Botón de Cierre Seguro / Terminar Grabación
                OutlinedButton(
                    onClick = { showStopConfirm = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .testTag("stop_procedure_safe_btn"),
                    shape = RoundedCornerShape(10.dp),
                    border = borderStroke(tacticalRedAlert)
                ) {
                    // The stop icon uses the same red as the button's border and text.
                    Icon(Icons.Filled.Stop, null, modifier = Modifier.size(18.dp), tint = tacticalRedAlert)
                    // Fixed horizontal gap between the stop icon and the label.
                    Spacer(modifier = Modifier.width(8.dp))
                    // Clicking only opens the confirmation dialog. onStopProcedure is called
                    // later, from the dialog's confirm button.
                    Text(text = "TERMINAR REGISTRO / GENERAR FORENSE SHA-256", fontWeight = FontWeight.Black, color = tacticalRedAlert, fontSize = 11.sp)
                }
            }
        }
    }

    // The dialog sits outside TacticalCard and depends only on showStopConfirm, which is set only
    // by the stop button. That flag is separate from isProcedureActive, so it is not cleared just
    // because the procedure ends some other way.
    if (showStopConfirm) {
        // onDismissRequest (tapping outside or pressing back) and the dismiss button both just
        // clear the flag, and recording continues. The confirm button clears the flag first and
        // then calls onStopProcedure. The text reads timeStr and localStorageUsedMb on each
        // recomposition, so it keeps updating while the dialog is open.
        AlertDialog(
            onDismissRequest = { showStopConfirm = false },
            title = {
                Text(
                    text = "Cierre de Evidencia Forense",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            },
            text = {
                Text(
                    text = "Se cerrará el archivo de evidencia forense de $timeStr (${bodycamState.localStorageUsedMb} MB). Se calculará el hash SHA-256 definitivo y se resguardará para auditoría legal.",
                    fontSize = 12.sp,
                    color = tacticalTextSecondary,
                    lineHeight = 16.sp
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showStopConfirm = false
                        onStopProcedure()
                        Toast.makeText(context, "Evidencia guardada y certificada con sello forense SHA-256", Toast.LENGTH_LONG).show()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = tacticalRedAlert)
                ) {
                    // The confirm button is the only path in this composable that reaches
                    // onStopProcedure.
                    Text("CERRAR & GUARDAR", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showStopConfirm = false }) {
                    // This button only closes the dialog and does not call any callback.
                    Text("SEGUIR GRABANDO", color = tacticalTextMuted)
                }
            },
            containerColor = tacticalCardElevated
        )
    }
}
