/*
 * Lets the user switch between a native field panel and a web-console notice screen, using a
 * remembered view mode. The native panel collects the view model's StateFlows for sensors,
 * recording settings, the doubt buffer, captures, breadcrumbs and distance, and draws them as
 * cards in a LazyColumn. Each button or switch calls back into the view model. The view model then
 * updates its flows, and that update is what redraws the panel. Sensor checks run on every resume,
 * so permission changes made in the Android settings appear when the user returns. The small
 * private composables only hold fixed labels and icons.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.example.model.FieldQualityMode
import com.example.model.FieldRecordingDurationMode
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCardSurface
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Badge text for the sensor card. It appears only when every sensor is active, inside a green
 * Surface, and the padding insets it from that Surface's border.
 */
@Composable
private fun SensorsOperationalBadgeLabel() {
    Text(
        text = "SMARTPHONE OPERATIVO",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = TacticalGreenActive,
        fontSize = 8.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * The RowScope receiver means it can be called only inside a Button's content lambda, which is a
 * RowScope. It uses no RowScope modifier itself.
 */
@Composable
private fun RowScope.PermissionSettingsLabel() {
    Text(
        text = "ABRIR AJUSTES DE PERMISOS EN ANDROID",
        color = TacticalAmberWarning,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Floating label for the note field. The note is optional, so both capture buttons also accept an
 * empty note.
 */
@Composable
private fun NoteFieldLabel() {
    Text("Nota de la novedad rápida (opcional)", color = TacticalTextMuted, fontSize = 11.sp)
}

/**
 * Icon and caption for the quick-capture button. The icon has no content description because the
 * caption next to it already names the action.
 */
@Composable
private fun RowScope.CaptureButtonContent() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.CameraAlt, contentDescription = null)
        Text(
            "CAPTURA DE NOVEDAD RÁPIDA (SELLO OSD)",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}

/**
 * Two-line content for the doubt-point button, which is why the caller gives that button a fixed
 * height of 76dp. The second line is fixed text; this composable only draws it and starts no
 * timer, buffer or alert.
 */
@Composable
private fun RowScope.InterestButtonContent() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White)
            Text(
                text = "DUDA / PUNTO DE INTERÉS",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
        }
        Text(
            text = "1 TOQUE: FIJA COORDENADA + BUFFER 20s + ALERTA RUTA",
            color = TacticalAmberWarning,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * The AnimatedVisibilityScope receiver limits calls to AnimatedVisibility content, although no
 * scope member is used. It lists fixed requirements for a browser-based console as plain text;
 * nothing on this screen checks them.
 */
@Composable
private fun AnimatedVisibilityScope.ContextHelpCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TacticalCardSurface, RoundedCornerShape(6.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("1. CONTEXTO SEGURO (HTTPS OBLIGATORIO):", color = TacticalAmberWarning, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Text(
            text = "Navegadores móviles (Chrome/Android, Safari/iOS) bloquean silenciosamente getUserMedia y Geolocation en HTTP no seguro. En pruebas de campo use túneles TLS como 'ngrok http 8080' o 'cloudflared'.",
            color = TacticalTextSecondary,
            fontSize = 9.sp
        )
        Text("2. GESTIÓN DE MEDIARECORDER & BLOBS:", color = TacticalAmberWarning, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Text(
            text = "Soporta ráfagas con Auto-Stop via ondataavailable acumulando chunks en memoria y generando Blobs 'video/webm' o 'video/mp4' con sellos SHA-256 calculados por Web Crypto API.",
            color = TacticalTextSecondary,
            fontSize = 9.sp
        )
    }
}

/**
 * The content description is what accessibility services read for the back IconButton, since the
 * button has no visible text.
 */
@Composable
private fun BackIcon() {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Volver a Panel Nativo",
        tint = TacticalCyanAccent
    )
}

/**
 * Needs a content description for the same reason as the back icon: the refresh IconButton shows
 * only this icon.
 */
@Composable
private fun RefreshIcon() {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Recargar Consola",
        tint = TacticalCyanAccent
    )
}

/**
 * Control en terreno: el panel nativo (sensores del teléfono, grabación de evidencia, novedad
 * rápida, punto de duda y recorrido GPS) o la consola web NAI_CORE_PWA, que en este equipo no
 * está y se reemplaza por un aviso.
 */
@Composable
fun FieldControlScreen(model: TacticalSecurityViewModel) {
    // Held with remember, so the mode survives recomposition. It resets to the native panel when
    // this composable leaves composition or the activity is recreated.
    var viewMode by remember { mutableStateOf(FieldViewMode.NATIVE_COMPOSE) }
    // Each branch replaces the whole screen, and each branch only gets a callback that flips
    // viewMode to the other value.
    when (viewMode) {
        FieldViewMode.NATIVE_COMPOSE -> FieldNativePanel(model, onOpenConsole = { viewMode = FieldViewMode.NAI_CORE_PWA })
        FieldViewMode.NAI_CORE_PWA -> FieldConsoleStandIn(onBack = { viewMode = FieldViewMode.NATIVE_COMPOSE })
    }
}

@Composable
private fun FieldNativePanel(model: TacticalSecurityViewModel, onOpenConsole: () -> Unit) {
    // Used both to start the system settings activity and to show Toasts from the capture buttons.
    val context = LocalContext.current
    // Each collectAsState subscribes to one view model flow, and any new value recomposes the
    // panel. The view model stays the single source of truth for everything except the note text.
    val sensorState by model.fieldSensorState.collectAsState()
    val qualityMode by model.fieldQualityMode.collectAsState()
    val durationMode by model.fieldDurationMode.collectAsState()
    val isRecording by model.isFieldRecording.collectAsState()
    val recordingTimer by model.fieldRecordingTimerFormatted.collectAsState()
    val isDoubtBufferActive by model.isDoubtBufferActive.collectAsState()
    val doubtSecondsRemaining by model.doubtBufferSecondsRemaining.collectAsState()
    val captures by model.fieldNoveltyCaptures.collectAsState()
    val breadcrumbs by model.fieldBreadcrumbs.collectAsState()
    val totalDistanceKm by model.fieldTotalDistanceKm.collectAsState()
    val isTrackingActive by model.isFieldTrackingActive.collectAsState()
    // Local note text shared by both capture buttons. Only the quick-capture button clears it
    // afterwards, so a note typed before marking a doubt point is still there for the next action.
    var note by remember { mutableStateOf("") }

    // Permissions are read again each time the screen comes back, e.g. from the Android settings.
    LifecycleResumeEffect(Unit) {
        // Also runs on the first resume after the panel appears, so the sensor card is filled
        // without a separate initial call.
        model.evaluateFieldSensors()
        // LifecycleResumeEffect requires its block to end with onPauseOrDispose. Nothing is undone
        // on pause, so the block is empty.
        onPauseOrDispose { }
    }

    // Each card is one lazy item, and the captures are added as separate items after the header.
    // Breadcrumbs stay inside their card and are all drawn at once.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // weight(1f) on the title column takes the free width, which pushes the console button to
        // the right edge.
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "N.A.D. CONTROL EN TERRENO",
                        color = TacticalCyanAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.2.sp
                    )
                    Text("Registro y Evidencia en Terreno", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
                Button(
                    onClick = onOpenConsole,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                    border = borderStroke(TacticalCyanAccent),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text("CONSOLA WEB", color = TacticalCyanAccent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // --- Phone sensors and permissions ---
        item {
            // The accent switches from amber to green only when the sensor state reports every
            // sensor active.
            TacticalCard(title = "Sensores del Equipo", accentColor = if (sensorState.isAllActive) TacticalGreenActive else TacticalAmberWarning) {
                if (sensorState.isAllActive) {
                    Surface(shape = RoundedCornerShape(4.dp), color = TacticalGreenActive.copy(alpha = 0.15f), border = borderStroke(TacticalGreenActive)) {
                        SensorsOperationalBadgeLabel()
                    }
                }
                // One block per diagnostic entry. The status turns red when that entry is
                // unavailable, and the reason line is skipped when detailReason is null.
                sensorState.diagnostics.forEach { diag ->
                    Column {
                        Text(diag.name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(
                            diag.statusText,
                            color = if (diag.isAvailable) TacticalGreenActive else TacticalRedAlert,
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace
                        )
                        diag.detailReason?.let { Text(it, color = TacticalTextMuted, fontSize = 10.sp) }
                    }
                }
                // Shown only while some sensor is inactive. The intent opens this package's
                // app-details settings page. The new-task flag lets startActivity work even if the
                // context is not an Activity. When the user comes back, the resume effect checks
                // the sensors again.
                if (!sensorState.isAllActive) {
                    Button(
                        onClick = {
                            context.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                        border = borderStroke(TacticalAmberWarning)
                    ) {
                        PermissionSettingsLabel()
                    }
                }
            }
        }

        // --- Evidence recording ---
        item {
            // The badge and its colour both follow isRecording, so they switch the moment the view
            // model's flow changes.
            TacticalCard(
                title = "Grabación de Evidencia",
                badgeText = if (isRecording) "● REC" else "EN ESPERA",
                badgeColor = if (isRecording) TacticalRedAlert else TacticalTextMuted
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per quality mode. A click only asks the view model to change the
                    // mode; the chip looks selected once the collected qualityMode matches it.
                    FieldQualityMode.entries.forEach { mode ->
                        FilterChip(
                            selected = qualityMode == mode,
                            onClick = { model.setFieldQualityMode(mode) },
                            label = { Text(mode.resolutionLabel, fontSize = 10.sp) }
                        )
                    }
                }
                // Summary of the selected quality mode, built from the fields of that mode's
                // entry.
                Text("${qualityMode.title} · ${qualityMode.bitrateLabel} · ${qualityMode.fps} fps", color = TacticalTextSecondary, fontSize = 10.sp)
                // chunked(2) puts the duration chips two per row. With five modes, for example,
                // the rows hold 2, 2 and 1 chips.
                FieldRecordingDurationMode.entries.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        pair.forEach { mode ->
                            FilterChip(
                                selected = durationMode == mode,
                                onClick = { model.setFieldDurationMode(mode) },
                                label = { Text(mode.title, fontSize = 10.sp) }
                            )
                        }
                    }
                }
                // The timer string comes already formatted from the view model; this line only
                // changes its colour while recording.
                Text(
                    recordingTimer,
                    color = if (isRecording) TacticalRedAlert else Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                // Countdown shown only while the doubt buffer is active. Its seconds come from the
                // view model.
                if (isDoubtBufferActive) {
                    Text(
                        "BUFFER DE DUDA: ${doubtSecondsRemaining}s",
                        color = TacticalAmberWarning,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // One button both starts and stops recording. The choice uses isRecording as of
                // the last recomposition, and the label and colours follow the same flag.
                Button(
                    onClick = { if (isRecording) model.stopFieldRecording() else model.startFieldRecording() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (isRecording) TacticalCardElevated else TacticalRedAlert),
                    border = if (isRecording) borderStroke(TacticalRedAlert) else null
                ) {
                    Text(
                        if (isRecording) "DETENER GRABACIÓN" else "INICIAR GRABACIÓN",
                        color = if (isRecording) TacticalRedAlert else Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // --- Quick capture and doubt point ---
        item {
            TacticalCard(title = "Novedad Rápida y Punto de Duda", accentColor = TacticalAmberWarning) {
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { NoteFieldLabel() },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                // captureQuickFieldNovelty returns the new capture right away, so its id can go in
                // the Toast. The note is cleared only after the call, so the capture still
                // receives the typed text.
                Button(
                    onClick = {
                        val cap = model.captureQuickFieldNovelty(note)
                        note = ""
                        Toast.makeText(context, "Novedad ${cap.id} sellada", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCyanAccent, contentColor = Color.Black)
                ) {
                    CaptureButtonContent()
                }
                // Sends the current note without clearing it, and confirms with a Toast that shows
                // the returned capture's id.
                Button(
                    onClick = {
                        val cap = model.triggerDoubtPointOfInterest(note)
                        Toast.makeText(context, "Punto de duda ${cap.id} marcado", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth().height(76.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert)
                ) {
                    InterestButtonContent()
                }
            }
        }

        // --- GPS route ---
        item {
            // The distance badge uses the default locale. For example, 3.14159 becomes "3.14 km",
            // or "3,14 km" on a device set to Spanish.
            TacticalCard(title = "Recorrido GPS", badgeText = "%.2f km".format(totalDistanceKm), accentColor = TacticalGreenActive) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Registro automático del recorrido", modifier = Modifier.weight(1f), color = Color.White, fontSize = 12.sp)
                    // The switch shows the collected tracking flag and passes the requested new
                    // value to the view model. It flips only after the flow reports the change.
                    Switch(checked = isTrackingActive, onCheckedChange = { model.toggleFieldTracking(it) })
                }
                // One line per breadcrumb, with coordinates rounded to five decimals; for example,
                // -33.4489 prints as -33.44890. Critical points are drawn in red.
                breadcrumbs.forEach { bc ->
                    Text(
                        "${bc.timestamp} · %.5f, %.5f · ${bc.note}".format(bc.latitude, bc.longitude),
                        color = if (bc.isCriticalPoint) TacticalRedAlert else TacticalTextSecondary,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // Enabled while breadcrumbs remain or while the distance is above zero. This way a
                // leftover distance can still be cleared after the list is empty.
                TextButton(onClick = { model.clearFieldBreadcrumbs() }, enabled = breadcrumbs.isNotEmpty() || totalDistanceKm > 0f) {
                    Text("BORRAR RECORRIDO", color = TacticalTextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // --- Novelty logbook ---
        item {
            // Logbook header with the capture count. It recomposes together with the list because
            // both read the same collected value.
            Text("BITÁCORA DE NOVEDADES (${captures.size})", color = TacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
        // Capture ids come from the clock and can repeat, so the items go by position.
        items(captures) { cap ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = TacticalCardSurface,
                border = borderStroke(if (cap.isCriticalPoint) TacticalRedAlert else TacticalCardBorder)
            ) {
                // Capture entry. A critical point gets a red border and red note text; other
                // entries use the normal card colours.
                Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("${cap.id} · ${cap.timestamp}", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text(cap.note, color = if (cap.isCriticalPoint) TacticalRedAlert else TacticalTextSecondary, fontSize = 11.sp)
                    // speedKmh.toInt() drops the fraction, so 12.9 shows as 12. Only the first 16
                    // characters of the checksum are shown, followed by an ellipsis.
                    Text(
                        "GPS %.5f, %.5f · ${cap.speedKmh.toInt()} km/h · ${cap.qualityMode.code} · SHA-256 ${cap.sha256Checksum.take(16)}…".format(cap.latitude, cap.longitude),
                        color = TacticalTextMuted,
                        fontSize = 9.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/**
 * Stand-in for the NAI_CORE_PWA web console: no console asset or address is in the app, so this
 * says so instead of loading anything. Back returns to the native panel.
 */
@Composable
private fun FieldConsoleStandIn(onBack: () -> Unit) {
    // Needed only for the Toast from the refresh button.
    val context = LocalContext.current
    // Whether the requirements card is expanded. It starts hidden and is toggled by the text
    // button below.
    var showHelp by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { BackIcon() }
            Text(
                "CONSOLA NAI CORE (PWA)",
                modifier = Modifier.weight(1f),
                color = TacticalCyanAccent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            // Refresh reloads nothing; it only shows a Toast saying there is nothing to reload.
            IconButton(onClick = {
                Toast.makeText(context, "No hay consola web para recargar en este equipo", Toast.LENGTH_SHORT).show()
            }) { RefreshIcon() }
        }
        TacticalCard(title = "Consola web no disponible", badgeText = "SIN CONSOLA", accentColor = TacticalAmberWarning) {
            Text(
                "Este equipo no incluye la consola web (PWA) ni una dirección para cargarla. Use el panel nativo para grabar, capturar novedades y registrar el recorrido.",
                color = TacticalTextSecondary,
                fontSize = 12.sp
            )
        }
        // Each tap flips showHelp, which expands or collapses the requirements card below.
        TextButton(onClick = { showHelp = !showHelp }) {
            Text("REQUISITOS DE LA CONSOLA WEB", color = TacticalAmberWarning, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // AnimatedVisibility animates the card in and out and supplies the scope that
        // ContextHelpCard needs as its receiver.
        AnimatedVisibility(visible = showHelp) {
            ContextHelpCard()
        }
    }
}
