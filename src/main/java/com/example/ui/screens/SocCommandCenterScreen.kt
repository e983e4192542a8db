/*
 * Draws the security-operations dashboard as one scrolling column, fed by StateFlows of
 * TacticalSecurityViewModel that are collected as Compose state, so each emission recomposes the
 * screen. From top to bottom it shows a header with a radio button, an emergency banner, the
 * field-unit card, the map, convoy telemetry and the panic-alert queue. The emergency banner
 * appears only while an emergency is active or a broadcast object exists. The banner and the map
 * use the same position rule: broadcast coordinates when present, otherwise the live GPS data.
 * Button actions go back to the view model, while the dialog's visibility is local remembered
 * state. GuardUnitRow and SocAlertDispatchCard hold no state and draw only the values passed to
 * them.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import com.example.model.PanicAlert
import com.example.ui.components.TacticalCard
import com.example.ui.components.TacticalCommunicationsDialog
import com.example.ui.components.TacticalGoogleMapView
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBackground
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Root composable of the screen. Its only inputs are the view model and an optional modifier, and
 * everything it shows is read from the collected flows below or from fixed literals.
 */
@Composable
fun SocCommandCenterScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The context is captured during composition and used only later, inside the click handlers of
    // the banner buttons, to show Toasts.
    val context = LocalContext.current
    // Each collectAsState subscribes while this composable stays in composition. Reading the
    // delegated value during composition ties a recomposition to every new emission of that flow.
    val operator by viewModel.operator.collectAsState()
    val panicAlerts by viewModel.panicAlerts.collectAsState()
    // This one flag drives three things: whether the banner is shown, the panic styling of the
    // first unit row, and the alert styling of the map.
    val isEmergencyActive by viewModel.isEmergencyActive.collectAsState()
    // Silent duress changes only the styling of the first unit row. It does not show the banner
    // and does not style the map.
    val isDuressSilentActive by viewModel.isDuressSilentActive.collectAsState()
    val isCloudSyncOnline by viewModel.isCloudSyncOnline.collectAsState()
    val pendingOfflineCount by viewModel.pendingOfflineCount.collectAsState()
    val convoyTelemetry by viewModel.convoyTelemetry.collectAsState()
    val batteryLevel by viewModel.telemetryBatteryLevel.collectAsState()
    val isCriticalBattery by viewModel.isCriticalBatteryState.collectAsState()
    // This value is nullable. Null means no broadcast object, which is why every read from it
    // below goes through ?. with a fallback.
    val activeEmergencyBroadcast by viewModel.activeEmergencyBroadcast.collectAsState()

    // Fallback coordinates shown when the broadcast signal carries none
    val gpsData by viewModel.gpsLocationData.collectAsState()

    // remember keeps the flag across recompositions. It starts false, so the dialog is closed when
    // the screen first appears.
    var showCommsDialog by remember { mutableStateOf(false) }

    // Tactical Radio Comms Dialog Overlay
    if (showCommsDialog) {
        // The dialog is emitted before the list so it draws over it. Dismissing it only resets the
        // local flag and makes no view model call.
        TacticalCommunicationsDialog(
            viewModel = viewModel,
            onDismiss = { showCommsDialog = false }
        )
    }

    // The fixed sections are each one item block. Only the panic-alert list at the end is a lazily
    // composed run of items.
    LazyColumn(
        modifier = modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // --- Command Header ---
        item {
            // SpaceBetween pushes the title column to the left edge and the comms button to the
            // right edge of the header.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "N.A.D. SOC - SECURITY OPERATIONS CENTER",
                        color = TacticalCyanAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.2.sp
                    )
                    Text(
                        text = "Centro de Despacho y Telemetría Central",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Quick Access Radio Comms Button
                Button(
                    onClick = { showCommsDialog = true },
                    modifier = Modifier.testTag("soc_open_comms_btn"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                    border = borderStroke(TacticalCyanAccent),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Icon(Icons.Default.Radio, contentDescription = null, tint = TacticalCyanAccent, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(5.dp))
                    Text("COMUNICACIONES", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // --- Global Emergency Broadcast Banner ---
        if (isEmergencyActive || activeEmergencyBroadcast != null) {
            // The banner item exists when either condition holds. With isEmergencyActive true and
            // no broadcast, every text falls back to a literal and the coordinates come from
            // gpsData. A broadcast object alone also shows the banner, even when isEmergencyActive
            // is false.
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth().testTag("soc_emergency_broadcast_banner"),
                    shape = RoundedCornerShape(12.dp),
                    color = TacticalDarkRed,
                    border = borderStroke(TacticalRedAlert, 2.dp)
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.size(12.dp).clip(CircleShape).background(TacticalRedAlert))
                                Text(
                                    text = "SEÑAL DE DIFUSIÓN DE EMERGENCIA EN VIVO",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            // This status pill shows the broadcast's own status string when there
                            // is one, otherwise the fixed label.
                            Surface(shape = RoundedCornerShape(4.dp), color = TacticalDarkBackground) {
                                Text(
                                    text = activeEmergencyBroadcast?.status ?: "BROADCASTING",
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = TacticalRedAlert,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                        // The broadcast's message wins when present. Otherwise a fixed panic
                        // headline is shown.
                        Text(
                            text = activeEmergencyBroadcast?.emergencyMessage ?: "🚨 ALERTA DE PÁNICO MÁXIMO EN CAMPO",
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )

                        // Broadcast coordinates, falling back to the live GPS fix
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = TacticalCardElevated,
                            border = borderStroke(TacticalCardBorder)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(8.dp),
                                horizontalArrangement = Arrangement.SpaceAround,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("GPS LAT", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                                    // %.6f prints six decimals, so 19.4326 becomes "19.432600°".
                                    // String.format without a locale uses the device default, so
                                    // the decimal separator follows that locale.
                                    Text(
                                        text = String.format("%.6f°", activeEmergencyBroadcast?.latitude ?: gpsData.latitude),
                                        color = TacticalCyanAccent,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("GPS LNG", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                                    // Longitude follows the same broadcast-then-gpsData rule and
                                    // the same six-decimal format as latitude.
                                    Text(
                                        text = String.format("%.6f°", activeEmergencyBroadcast?.longitude ?: gpsData.longitude),
                                        color = TacticalCyanAccent,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("PRECISIÓN", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                                    // Accuracy is placed into the template as is, without the
                                    // fixed-decimal formatting used for the coordinates.
                                    Text(
                                        text = "±${activeEmergencyBroadcast?.accuracyMeters ?: gpsData.accuracyMeters}m",
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }

                        // Each of the three buttons has weight(1f), so they split the row's width
                        // equally.
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // This button only asks the view model to show the full-screen panic
                            // view. Nothing on this screen reads that flag.
                            Button(
                                onClick = { viewModel.setFullScreenPanicVisible(true) },
                                modifier = Modifier.weight(1f).testTag("soc_open_fullscreen_panic_btn"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
                            ) {
                                Text("PANTALLA PÁNICO", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            }
                            // With no broadcast, the fixed id literal is passed as the broadcast
                            // id. The Toast is shown right after the call returns, whatever the
                            // outcome of the acknowledgement.
                            Button(
                                onClick = {
                                    viewModel.acknowledgeBroadcastBySoc(activeEmergencyBroadcast?.broadcastId ?: "BRD-EMG-LIVE")
                                    Toast.makeText(context, "Acuse de recibo transmitido a Firestore", Toast.LENGTH_SHORT).show()
                                },
                                modifier = Modifier.weight(1f).testTag("soc_ack_broadcast_btn"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                                border = borderStroke(TacticalCyanAccent)
                            ) {
                                Text("ACUSAR", color = TacticalCyanAccent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            }
                            // Uses the same id fallback as the acknowledge button. The
                            // confirmation Toast likewise appears as soon as the view model call
                            // returns.
                            Button(
                                onClick = {
                                    viewModel.dispatchQrfReinforcement(activeEmergencyBroadcast?.broadcastId ?: "BRD-EMG-LIVE")
                                    Toast.makeText(context, "Patrulla QRF despachada a coordenadas GPS", Toast.LENGTH_SHORT).show()
                                },
                                modifier = Modifier.weight(1f).testTag("soc_qrf_dispatch_btn"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = TacticalAmberWarning)
                            ) {
                                Text("DESPACHAR QRF", color = Color.Black, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }

        // --- Active Field Units ---
        item {
            // The badge text is fixed at two units. The second row below is built only from
            // literals, so just the first row follows the view model.
            TacticalCard(
                title = "Unidades Tácticas Activas en Terreno",
                badgeText = "2 UNIDADES EN VIVO",
                badgeColor = TacticalGreenActive
            ) {
                // Arguments are positional, in the order unitId, name, zone, radioChannel,
                // battery, status, isOnPanic. For example, with duress on, no emergency and a
                // non-critical battery of 60, this shows "60%" and "ACTIVO EN RONDA" but still
                // draws in red, because isOnPanic ORs all three flags.
                GuardUnitRow(
                    operator.userId,
                    operator.fullName,
                    operator.assignedPerimeter,
                    operator.radioChannel,
                    "$batteryLevel%",
                    if (isCriticalBattery) "BATERÍA CRÍTICA (<15%)" else "ACTIVO EN RONDA",
                    isEmergencyActive || isDuressSilentActive || isCriticalBattery
                )
                // Adds the vertical gap between the live operator row and the fixed second unit.
                Spacer(modifier = Modifier.height(8.dp))
                // isOnPanic is the literal false, so this row always draws with the green border,
                // dot and status.
                GuardUnitRow(
                    "NAD-G-8840",
                    "Sgto. P. Ibarra",
                    "Garita Acceso Sur 02",
                    "VHF-TAC-02",
                    "88%",
                    "STANDBY PUESTO",
                    false
                )
            }
        }

        // --- GOOGLE MAPS COMPOSE SDK REAL-TIME MAIN MAP ---
        item {
            // The map centres on the broadcast position, else on the live gpsData, like the banner.
            // Its alert styling follows geofence breach or emergency only, not silent duress.
            TacticalGoogleMapView(
                activeEmergencyBroadcast?.latitude ?: gpsData.latitude,
                activeEmergencyBroadcast?.longitude ?: gpsData.longitude,
                isAlertActive = operator.isGeofenceBreached || isEmergencyActive
            )
        }

        // --- Convoy Telemetry ---
        item {
            // All values in this card come from convoyTelemetry, apart from the title, the badge
            // and the integrity figure.
            TacticalCard(
                title = "Telemetría de Activos Móviles y Flota",
                badgeText = "CONVOY VIP MONITOREADO",
                badgeColor = TacticalCyanAccent
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text("Unidad Alfa-1 ↔ Bravo-2", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        // Tether distance and speed are placed into the template unformatted and
                        // followed by fixed unit suffixes.
                        Text(
                            "Distancia Atadura: ${convoyTelemetry.tetherDistanceMeters}m | Velocidad: ${convoyTelemetry.convoySpeedKmh} km/h",
                            color = TacticalCyanAccent,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // isCorridorDeviated switches three things together: the pill background, the
                    // label (DESVÍO or EN RUTA) and the text colour. Keep these branches
                    // consistent when editing.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = if (convoyTelemetry.isCorridorDeviated) TacticalDarkRed.copy(alpha = 0.3f) else TacticalGreenActive.copy(alpha = 0.15f)
                    ) {
                        Text(
                            text = if (convoyTelemetry.isCorridorDeviated) "DESVÍO" else "EN RUTA",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = if (convoyTelemetry.isCorridorDeviated) TacticalRedAlert else TacticalGreenActive,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The ping count comes from telemetry, while the integrity percentage is fixed
                // text.
                Text(
                    "Anti-Jammer Heartbeat: ${convoyTelemetry.antiJammerHeartbeatPings} pings verificados | Integridad 98%",
                    color = TacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // --- Live Emergency/Panic Queue ---
        item {
            // The count in this header comes from the same panicAlerts list that the items call
            // renders below it, so it always matches the number of cards.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("COLA DE DESPACHO Y RESPUESTA RÁPIDA", color = TacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                // An empty queue shows "0 ALERTAS" with no cards below it.
                Text("${panicAlerts.size} ALERTAS", color = TacticalTextMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }

        // No key lambda is passed, so the lazy list identifies each card by its position. Each
        // PanicAlert becomes one SocAlertDispatchCard.
        items(panicAlerts) { alert ->
            SocAlertDispatchCard(alert = alert)
        }
    }
}

/**
 * Draws one unit row. isOnPanic switches the border, the status dot and the status text colour
 * between red and green together. The other parameters are shown exactly as passed, so the caller
 * does all formatting, such as the "%" on battery.
 */
@Composable
private fun GuardUnitRow(
    unitId: String,
    name: String,
    zone: String,
    radioChannel: String,
    battery: String,
    status: String,
    isOnPanic: Boolean
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = TacticalCardElevated,
        border = borderStroke(if (isOnPanic) TacticalRedAlert else TacticalCardBorder)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A 10dp circle clipped from a square box is the status dot. Its colour follows
                // the same panic flag as the border.
                Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(if (isOnPanic) TacticalRedAlert else TacticalGreenActive))
                Column {
                    Text(name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // The id and the zone share one line, joined by a bullet separator.
                    Text("$unitId • $zone", color = TacticalTextSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(status, color = if (isOnPanic) TacticalRedAlert else TacticalGreenActive, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                // The battery string is printed after "Bat" as given. The caller supplies both the
                // value and its percent sign.
                Text("$radioChannel • Bat $battery", color = TacticalTextMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

/**
 * Draws one queue entry. The border and bell icon are red for every alert, whatever its severity.
 * Severity, notes and status are shown as raw strings from the alert.
 */
@Composable
internal fun SocAlertDispatchCard(alert: PanicAlert) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = TacticalCardElevated,
        border = borderStroke(TacticalRedAlert)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.NotificationsActive, contentDescription = null, modifier = Modifier.size(16.dp), tint = TacticalRedAlert)
                    // The header line joins alertId and origin. Both come straight from the model.
                    Text("${alert.alertId} • ${alert.origin}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
                // The severity pill uses a fixed half-transparent red for every severity value.
                Surface(shape = RoundedCornerShape(4.dp), color = TacticalDarkRed.copy(alpha = 0.5f)) {
                    Text(alert.severity, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = TacticalRedAlert, fontSize = 9.sp, fontWeight = FontWeight.Black)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(alert.notes, color = TacticalTextSecondary, fontSize = 11.sp)
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Coordinates are printed with their default string form, unlike the six-decimal
                // formatting used in the banner.
                Text("GPS: ${alert.lat}, ${alert.lng}", color = TacticalCyanAccent, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                // The status is always drawn in green, whatever its value.
                Text("ESTADO: ${alert.status}", color = TacticalGreenActive, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
