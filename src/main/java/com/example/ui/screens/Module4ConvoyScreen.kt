/*
 * Renders the convoy-custody screen as a scrolling column of cards fed by
 * TacticalSecurityViewModel. Telemetry and feature flags are collected as state, and on each
 * recomposition the tether badge, the colours and the selected threshold chip are derived from
 * tetherDistanceMeters and the flag threshold. Custody actions go through the same model typed as
 * CustodyActions, while simulation, reset and threshold changes call the model directly. Incident
 * and acta drafts live in remembered local state: on submit they are sent to the model, their text
 * fields are cleared and a Toast confirms the action.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.CustodyActions
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Módulo 4: custodia en tránsito. La atadura virtual entre los dos vehículos del convoy se compara
 * con el umbral que fija supervisión (featureFlags.maxConvoyTetherThresholdMeters), y las acciones
 * de custodia van por CustodyActions, que implementa el ViewModel.
 */
@Composable
fun Module4ConvoyScreen(model: TacticalSecurityViewModel) {
    // Read once from the composition and captured by the click lambdas below to show Toasts.
    val context = LocalContext.current
    // The same object as model, typed as the interface, so every custody call below goes through
    // CustodyActions methods.
    val custody: CustodyActions = model
    // Any emission from either flow recomposes the screen, which recomputes threshold and
    // isTetherBroken from the new values.
    val telemetry by model.convoyTelemetry.collectAsState()
    val featureFlags by model.featureFlags.collectAsState()
    val threshold = featureFlags.maxConvoyTetherThresholdMeters
    // Strictly greater: with a 35 m threshold, 35 m still counts as stable and 36 m as broken.
    val isTetherBroken = telemetry.tetherDistanceMeters > threshold

    // Drafts use plain remember, so they survive recomposition but reset when the screen leaves
    // composition or the activity is recreated; the type starts at SEGUIMIENTO SOSPECHOSO.
    var incidentType by remember { mutableStateOf(CUSTODY_INCIDENT_TYPES.first()) }
    var incidentDetails by remember { mutableStateOf("") }
    var incidentPlate by remember { mutableStateOf("") }
    var actaNotes by remember { mutableStateOf("") }

    // Five fixed items and no list data: header, tether telemetry, custody actions, incident
    // report and digital acta.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            // Header only: module label and screen title, with no state read.
            Column(modifier = Modifier.padding(vertical = 4.dp)) {
                Text(
                    "N.A.D. MÓDULO 4 - CUSTODIA EN TRÁNSITO",
                    color = TacticalCyanAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.2.sp
                )
                Text("Convoy y Atadura Virtual", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }

        // --- Tether and corridor telemetry ---
        item {
            // One boolean drives the badge text, the accent colour and the badge colour together,
            // so they always agree.
            TacticalCard(
                title = "Atadura Virtual del Convoy",
                subtitle = telemetry.corridorRouteName,
                badgeText = if (isTetherBroken) "RUPTURA DE ATADURA" else "ATADURA ESTABLE",
                accentColor = if (isTetherBroken) TacticalRedAlert else TacticalCyanAccent,
                badgeColor = if (isTetherBroken) TacticalRedAlert else TacticalGreenActive
            ) {
                // Shows which two vehicles the tether links, as lead and escort ids.
                Text("${telemetry.leadVehicleId} ↔ ${telemetry.escortVehicleId}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // Raw distance next to the threshold it is judged against, coloured by the same
                // boolean as the badge.
                Text(
                    "Distancia: ${telemetry.tetherDistanceMeters} m | Umbral: $threshold m | Velocidad: ${telemetry.convoySpeedKmh} km/h",
                    color = if (isTetherBroken) TacticalRedAlert else TacticalCyanAccent,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
                // Deviation meters appear only in the on-route branch; once the corridor is
                // flagged as deviated, only the label is shown.
                Text(
                    if (telemetry.isCorridorDeviated) "CORREDOR: DESVÍO DETECTADO" else "CORREDOR: EN RUTA (desvío ${telemetry.corridorDeviationMeters} m)",
                    color = if (telemetry.isCorridorDeviated) TacticalRedAlert else TacticalGreenActive,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                // Heartbeat pings and signal integrity are shown muted, with no threshold check in
                // this screen.
                Text(
                    "Anti-Jammer: ${telemetry.antiJammerHeartbeatPings} pings | Integridad ${telemetry.jammerSignalIntegrity}%",
                    color = TacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Simulate and reset only call the model; the card changes only when the
                    // telemetry flow emits the new state.
                    Button(
                        onClick = { model.simulateTetherBreach() },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
                    ) {
                        Text("SIMULAR RUPTURA", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    // Reset, like simulate, only calls the model; nothing local is cleared here.
                    Button(
                        onClick = { model.resetConvoyTelemetry() },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                        border = borderStroke(TacticalCyanAccent)
                    ) {
                        Text("RESTABLECER", color = TacticalCyanAccent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Label for the chip row below.
                Text("Umbral de alerta de atadura:", color = TacticalTextSecondary, fontSize = 11.sp)
                // A chip is selected only when threshold equals its distance, so a threshold of 40
                // leaves none selected; a click sends the distance to the model, and the selection
                // moves when featureFlags emits.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The same distances supervision offers for this threshold.
                    listOf(20, 35, 50, 80).forEach { dist ->
                        FilterChip(
                            selected = threshold == dist,
                            onClick = { model.updateConvoyTetherThreshold(dist) },
                            label = { Text("${dist}m", fontSize = 10.sp) }
                        )
                    }
                }
            }
        }

        // --- Custody actions ---
        item {
            // Buttons here call CustodyActions through custody; the badge text is fixed.
            TacticalCard(title = "Acciones de Custodia", badgeText = "EN RUTA", accentColor = TacticalAmberWarning) {
                // Calls the custody panic at once, with no confirmation step and no Toast.
                Button(
                    onClick = { custody.onTriggerPanicAlert() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
                ) {
                    Text("PÁNICO SILENCIOSO DE CUSTODIA", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The Toast is shown right after the call returns, whatever the tracking start
                    // leads to, since nothing is checked in between.
                    Button(
                        onClick = {
                            custody.onStartGpsTracking()
                            Toast.makeText(context, "Rastreo GPS del convoy iniciado", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                        border = borderStroke(TacticalGreenActive)
                    ) {
                        Text("INICIAR RASTREO GPS", color = TacticalGreenActive, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    }
                    // Reads vhfCurrentChannel.value directly at click time, after
                    // onTunePriorityRadio returns, so the Toast names whatever channel the flow
                    // holds at that moment.
                    Button(
                        onClick = {
                            custody.onTunePriorityRadio()
                            Toast.makeText(context, "Canal VHF: ${model.vhfCurrentChannel.value.name}", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                        border = borderStroke(TacticalCyanAccent)
                    ) {
                        Text("CANAL PRIORITARIO", color = TacticalCyanAccent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // --- Incident in transit ---
        item {
            // Draft type, details and plate are local state until the report button sends them.
            TacticalCard(title = "Novedad en Tránsito", badgeText = "REPORTE", accentColor = TacticalAmberWarning) {
                // chunked(2) splits the four types into two rows of two chips; an odd count would
                // leave one chip alone on the last row.
                CUSTODY_INCIDENT_TYPES.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Choosing a chip only changes the local draft type; nothing is sent until
                        // the report button is pressed.
                        pair.forEach { type ->
                            FilterChip(
                                selected = incidentType == type,
                                onClick = { incidentType = type },
                                label = { Text(type, fontSize = 10.sp) }
                            )
                        }
                    }
                }
                // Free text; the report button stays disabled until this holds a non-whitespace
                // character.
                OutlinedTextField(
                    value = incidentDetails,
                    onValueChange = { incidentDetails = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Detalle de la novedad", fontSize = 11.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                // Uppercased on every keystroke, so typing abc123 stores ABC123.
                OutlinedTextField(
                    value = incidentPlate,
                    onValueChange = { incidentPlate = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Patente involucrada (opcional)", fontSize = 11.sp) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                // A blank plate is sent as null, so an entry of only spaces becomes null;
                // afterwards details and plate are cleared but the chosen type stays selected for
                // the next report.
                Button(
                    onClick = {
                        custody.onReportNewIncident(incidentType, incidentDetails, incidentPlate.ifBlank { null })
                        incidentDetails = ""
                        incidentPlate = ""
                        Toast.makeText(context, "Novedad de custodia registrada", Toast.LENGTH_SHORT).show()
                    },
                    enabled = incidentDetails.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalAmberWarning)
                ) {
                    Text("REPORTAR NOVEDAD", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // --- Digital acta ---
        item {
            // The acta is one free-text field and one button, with no type choice.
            TacticalCard(title = "Acta Digital de Custodia", badgeText = "FORENSE") {
                // The button stays disabled until this holds a non-whitespace character.
                OutlinedTextField(
                    value = actaNotes,
                    onValueChange = { actaNotes = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Observaciones del acta", fontSize = 11.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                // Sends the notes through custody, clears the field and shows a Toast, in that
                // order, all in one click.
                Button(
                    onClick = {
                        custody.onCaptureDigitalActa(actaNotes)
                        actaNotes = ""
                        Toast.makeText(context, "Acta digital registrada", Toast.LENGTH_SHORT).show()
                    },
                    enabled = actaNotes.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCyanAccent)
                ) {
                    Text("LABRAR ACTA DIGITAL", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// The custody incident kinds; the ViewModel grades a report by the words in its type
// (AMENAZA/EMBOSCADA critical, SEGUIMIENTO/DESVÍO high, any other medium).
private val CUSTODY_INCIDENT_TYPES = listOf("SEGUIMIENTO SOSPECHOSO", "DESVÍO DE RUTA", "AMENAZA / EMBOSCADA", "OTRA NOVEDAD")
