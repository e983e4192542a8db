/*
 * Renders the intelligence and audit screen as one scrolling list fed by StateFlows on
 * TacticalSecurityViewModel: an action card for reports, panel sending and incident filing, then
 * the incident book, then the forensic event timeline. The report buttons ask the view model for
 * report text, keep it in local state and show it in a modal dialog, which can share it through a
 * send intent or copy it to the clipboard. The cloud switch and the resend button only call
 * toggleCloudSync and then read isCloudSyncOnline back, so the view model owns that state. A
 * second dialog, opened from the card, passes its fields to submitIncidentReportWithPhoto. Private
 * helpers draw each timeline row plus a small tile and a legend chip style.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.example.model.ForensicEvent
import com.example.ui.components.TacticalCard
import com.example.ui.components.TacticalIncidentReportDialog
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextPrimary
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlin.text.dropLast
import kotlin.text.take
import kotlin.text.takeLast

@Composable
fun Module5IntelligenceScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The context is captured by the click lambdas below, which use it to start the share chooser,
    // get the clipboard service and show the copy toast.
    val context = LocalContext.current
    // collectAsState without an initial value works only on a StateFlow, so each of these five
    // reads starts from the flow's current value, and any emission from any of them recomposes the
    // whole screen.
    val timeline by viewModel.forensicTimeline.collectAsState()
    val incidentReports by viewModel.incidentReports.collectAsState()
    val isCloudOnline by viewModel.isCloudSyncOnline.collectAsState()
    val pendingOfflineCount by viewModel.pendingOfflineCount.collectAsState()
    // The operator is read here only to pass it into the incident dialog; nothing else on this
    // screen uses it.
    val currentOperator by viewModel.operator.collectAsState()

    // remember keeps these flags across recompositions but not across a configuration change.
    // After a rotation an open report dialog closes and the stored report text is lost; the
    // incident form is saveable, so it stays open while the camera app takes its photo.
    var showReportDialog by remember { mutableStateOf(false) }
    var showIncidentDialog by rememberSaveable { mutableStateOf(false) }
    var currentForensicReport by remember { mutableStateOf("") }
    // This flag picks the dialog icon, the dialog title and the share subject. Each report button
    // sets it in the same click that fills the report text, so the labels always match the content
    // the dialog shows.
    var isJsonMode by remember { mutableStateOf(false) }

    // The dialogs are composed after this list and outside it, so they overlay the screen instead
    // of scrolling as list items. The list's items come in a fixed order: header, action card,
    // optional incident section, timeline header, timeline rows.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Screen header
        item {
            // This plain header item carries no state and never changes.
            Text(
                text = "MÓDULO 5: INTELIGENCIA Y AUDITORÍA",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }

        // This card holds every action on the screen: the two report builders, the panel sending
        // status with its controls, and the entry point to the incident form.
        item {
            TacticalCard(
                title = "Reportes y respaldo",
                badgeText = "AUDITORÍA",
                badgeColor = tacticalCyanAccent
            ) {
                // The click does three state writes in order: mode, text, then visibility, so the
                // dialog opens already holding the certified report. The text is built once per
                // click; if the timeline changes while the dialog is open, the shown report does
                // not refresh until the button is pressed again.
                Button(
                    onClick = {
                        isJsonMode = false
                        currentForensicReport = viewModel.generateCertifiedAuditReport()
                        showReportDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("generate_audit_report_btn"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = tacticalBluePrimary)
                ) {
                    Text("GENERAR REPORTE CERTIFICADO")
                }
                Spacer(modifier = Modifier.height(8.dp))
                // This is the same three-step flow as the certified report, with isJsonMode set to
                // true and the text taken from exportForensicTimelineJson instead.
                OutlinedButton(
                    onClick = {
                        isJsonMode = true
                        currentForensicReport = viewModel.exportForensicTimelineJson()
                        showReportDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("generate_json_audit_report_btn"),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = tacticalCyanAccent),
                    border = borderStroke(tacticalCyanAccent)
                ) {
                    Text("EXPORTAR JSON FORENSE")
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Estado del envío al panel
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = tacticalCardElevated,
                    border = borderStroke(if (isCloudOnline) tacticalGreenActive else tacticalAmberWarning)
                ) {
                    // One boolean, isCloudOnline, drives the border, the icon, its tint, both
                    // status lines, and the color and label of the button below. All of them flip
                    // together when isCloudSyncOnline emits a new value.
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The icon is decorative, with no content description; the status
                                // text next to it carries the same online or paused meaning for
                                // accessibility services.
                                Icon(
                                    if (isCloudOnline) Icons.Default.CloudDone else Icons.Default.CloudOff,
                                    contentDescription = null,
                                    tint = if (isCloudOnline) tacticalGreenActive else tacticalAmberWarning
                                )
                                Column {
                                    Text(
                                        text = if (isCloudOnline) "ENVÍO AL PANEL: ACTIVO" else "ENVÍO AL PANEL: PAUSADO (se guarda en el teléfono)",
                                        color = if (isCloudOnline) tacticalGreenActive else tacticalAmberWarning,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace
                                    )
                                    // The pending count appears only in the offline branch. While
                                    // online, this line shows fixed text even if
                                    // pendingOfflineCount is above zero. For example, offline with
                                    // a count of 3, it reads "3 registros pendientes de
                                    // sincronización en Room".
                                    Text(
                                        text = if (isCloudOnline) "Rondas y alertas se envían al panel N.A.D. apenas hay señal" else "${pendingOfflineCount} registros pendientes de sincronización en Room",
                                        color = tacticalTextPrimary,
                                        fontSize = 10.sp
                                    )
                                }
                            }
                            // The switch's checked state comes only from the flow. onCheckedChange
                            // ignores the requested value and calls toggleCloudSync, so the switch
                            // moves only after the view model emits a new isCloudSyncOnline.
                            Switch(
                                checked = isCloudOnline,
                                onCheckedChange = { viewModel.toggleCloudSync() },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = tacticalGreenActive,
                                    checkedTrackColor = tacticalGreenActive.copy(alpha = 0.3f)
                                )
                            )
                        }

                        // Sending resumes on the offline-to-online toggle, which resends what is
                        // pending; while online the button pauses and resumes to resend.
                        Button(
                            onClick = { if (isCloudOnline) viewModel.toggleCloudSync(); viewModel.toggleCloudSync() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(42.dp)
                                .testTag("sync_firestore_now_btn"),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isCloudOnline) tacticalGreenActive else tacticalBluePrimary
                            )
                        ) {
                            Icon(Icons.Default.Sync, contentDescription = null, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            // In the click handler, the if covers only the call before the
                            // semicolon, and the second call always runs. Online means two
                            // toggles, offline means one, matching the "REENVIAR" and "ENVIAR
                            // AHORA" labels here. The boolean is the value captured at the last
                            // composition, so it follows the state the button was drawn with.
                            Text(
                                text = if (isCloudOnline) "REENVIAR AL PANEL" else "ENVIAR AHORA AL PANEL",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        // This only raises the saveable flag. The form itself, and what it
                        // submits, is handled by the dialog block at the end of the function.
                        Button(
                            onClick = { showIncidentDialog = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .testTag("open_incident_report_dialog_btn"),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = tacticalCyanAccent.copy(alpha = 0.2f)
                            ),
                            border = borderStroke(tacticalCyanAccent)
                        ) {
                            Text("REPORTAR INCIDENTE")
                        }
                    }
                }
            }
        }

        // Incident Reports Display
        if (incidentReports.isNotEmpty()) {
            // The incident header and rows are emitted only when at least one report exists; an
            // empty list shows no section and no placeholder.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "LIBRO DE NOVEDADES E INCIDENTES",
                        color = tacticalAmberWarning,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    // The count is the size of the list as collected, so it updates with every
                    // emission of incidentReports.
                    Text(
                        text = "${incidentReports.size} REPORTES",
                        color = tacticalTextMuted,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            // Each incident becomes one lazy item. The severity match is exact and case-sensitive,
            // accepting both the English and Spanish spellings. "CRITICAL" or "CRÍTICA" gives a
            // red border, "HIGH" or "ALTA" gives amber, and any other value, including "Critical"
            // or an empty string, gets the faint white border.
            items(incidentReports) { inc ->
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = tacticalCardElevated,
                    border = borderStroke(
                        when (inc.severity) {
                            "CRITICAL", "CRÍTICA" -> tacticalRedAlert
                            "HIGH", "ALTA" -> tacticalAmberWarning
                            else -> Color.White.copy(alpha = 0.3f)
                        }
                    )
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The badge fill uses the same severity mapping as the border,
                                // faded to 20% alpha, and falls back to the card border color for
                                // unmatched values.
                                Surface(
                                    shape = RoundedCornerShape(4.dp),
                                    color = when (inc.severity) {
                                        "CRITICAL", "CRÍTICA" -> tacticalRedAlert.copy(alpha = 0.2f)
                                        "HIGH", "ALTA" -> tacticalAmberWarning.copy(alpha = 0.2f)
                                        else -> tacticalCardBorder
                                    }
                                ) {
                                    // The badge prints the raw severity string, so an unmatched
                                    // value still appears as typed, just in white.
                                    Text(
                                        text = inc.severity,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        color = when (inc.severity) {
                                            "CRITICAL", "CRÍTICA" -> tacticalRedAlert
                                            "HIGH", "ALTA" -> tacticalAmberWarning
                                            else -> Color.White
                                        },
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                                Text(
                                    text = inc.category,
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // The timestamp is cut to its first 19 characters, and every "T" is
                            // replaced with a space. An ISO-style value such as
                            // "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss". A shorter
                            // string is kept whole, with only its "T"s replaced.
                            Text(
                                text = inc.timestamp.take(19).replace("T", " "),
                                color = tacticalTextMuted,
                                fontSize = 10.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "Sector/Lote: ${inc.sectorLot}",
                            color = tacticalCyanAccent,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The description is limited to two lines with the default clip overflow,
                        // so longer text is cut off without an ellipsis.
                        Text(
                            text = inc.description,
                            color = tacticalTextSecondary,
                            fontSize = 11.sp,
                            maxLines = 2
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The author name and guard id are interpolated as they are, so an empty
                        // field leaves blank text or empty parentheses.
                        Text(
                            text = "Reportado por: ${inc.authorName} (${inc.guardId})",
                            color = tacticalTextMuted,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        // Forensic Event Timeline
        item {
            // The timeline header is always emitted, even when the timeline is empty, unlike the
            // incident section above.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = "RECURSO: LÍNEA DE TIEMPO FORENSE",
                    color = tacticalTextMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // The rows follow the order of the list emitted by forensicTimeline; no sorting or
        // filtering happens here.
        items(timeline) { event ->
            ForensicEventItem(event = event)
        }
    }

    // Forensic Dialog
    if (showReportDialog) {
        // The dialog stays up while the flag is true. A back press or outside tap
        // (onDismissRequest) and CERRAR both clear the flag. currentForensicReport keeps the last
        // text until a report button overwrites it.
        AlertDialog(
            onDismissRequest = { showReportDialog = false },
            containerColor = tacticalCardSurface,
            title = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(
                        imageVector = if (isJsonMode) Icons.Default.Code else Icons.Default.Verified,
                        contentDescription = null,
                        tint = tacticalCyanAccent
                    )
                    Text(
                        text = if (isJsonMode) "REPORTE FORENSE JSON (ROOM)" else "REPORTE FORENSE CERTIFICADO",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            },
            text = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(280.dp)
                        .background(tacticalDarkBackground, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    // The report is shown as one monospace Text inside a box with a fixed 280dp
                    // height, so the dialog keeps the same size whatever the report's length.
                    Text(
                        text = currentForensicReport,
                        color = tacticalTextPrimary,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 14.sp
                    )
                }
            },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Sharing builds an ACTION_SEND intent carrying the report as EXTRA_TEXT and a
                    // mode-dependent subject. Wrapping it in a chooser makes the app picker appear
                    // on every share. The dialog stays open afterwards, so the same text can still
                    // be copied.
                    OutlinedButton(
                        onClick = {
                            val intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, currentForensicReport)
                                putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    if (isJsonMode) "N.A.D. Tactical JSON Audit Export" else "N.A.D. Certified Forensic Report"
                                )
                                // The plain-text MIME type restricts the chooser to apps that
                                // accept a text/plain send.
                                type = "text/plain"
                            }
                            context.startActivity(Intent.createChooser(intent, "Compartir Auditoría Forense"))
                        },
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = tacticalCyanAccent),
                        border = borderStroke(tacticalCyanAccent)
                    ) {
                        Text("COMPARTIR")
                    }
                    // Copying replaces the primary clip with the report under a fixed label, shows
                    // a short toast, and then closes the dialog, unlike sharing, which leaves it
                    // open.
                    Button(
                        onClick = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("N.A.D. Audit Report", currentForensicReport))
                            Toast.makeText(context, "Reporte copiado al portapapeles", Toast.LENGTH_SHORT).show()
                            showReportDialog = false
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = tacticalBluePrimary)
                    ) {
                        Text("COPIAR")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showReportDialog = false }) {
                    // This button does the same as onDismissRequest: it only clears the flag and
                    // leaves the report text in state.
                    Text("CERRAR", color = tacticalCyanAccent)
                }
            }
        )
    }

    // The flag is saveable, so per the comment above, the form survives a configuration change
    // while a photo is being taken.
    if (showIncidentDialog) {
        // The submit lambda receives title, description, type, lot, severity and photo uri in that
        // order. It reorders them for submitIncidentReportWithPhoto: the uri goes third and the
        // severity fourth, while type and lot are passed by name as category and sectorLot. The
        // lambda does not touch showIncidentDialog.
        TacticalIncidentReportDialog(
            operator = currentOperator,
            onDismiss = { showIncidentDialog = false },
            onSubmitReport = { title, desc, type, lot, sev, uri ->
                viewModel.submitIncidentReportWithPhoto(title, desc, uri, sev, category = type, sectorLot = lot)
            }
        )
    }
}

/**
 * The tile stacks a small muted label over a larger monospace value. Only the value takes the
 * caller's color; the surface and border use fixed theme colors.
 */
@Composable
private fun RiskScoreTile(title: String, value: String, color: Color) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = tacticalCardElevated,
        border = borderStroke(tacticalCardBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = tacticalTextMuted, fontSize = 8.sp, fontWeight = FontWeight.Bold)
            Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
        }
    }
}

/**
 * A clip modifier is applied before the background modifier, so the background fills only the
 * circular clip. The result is a round 6dp dot in dotColor beside white monospace text.
 */
@Composable
private fun LegendChip(text: String, dotColor: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(dotColor))
        Text(text, color = Color.White, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * The row's border turns to 70% red when isHighPriority is set; otherwise it uses the card border
 * color.
 */
@Composable
private fun ForensicEventItem(event: ForensicEvent) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardElevated,
        border = borderStroke(if (event.isHighPriority) tacticalRedAlert.copy(alpha = 0.7f) else tacticalCardBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The category badge matches exactly: "PATROL" is green, "ACCESS" is cyan,
                    // "DURESS" is red, and anything else gets the card border fill with white
                    // text, as the color match below shows.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = when (event.category) {
                            "PATROL" -> tacticalGreenActive.copy(alpha = 0.2f)
                            "ACCESS" -> tacticalCyanAccent.copy(alpha = 0.2f)
                            "DURESS" -> tacticalRedAlert.copy(alpha = 0.2f)
                            else -> tacticalCardBorder
                        }
                    ) {
                        Text(
                            text = event.category,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = when (event.category) {
                                "PATROL" -> tacticalGreenActive
                                "ACCESS" -> tacticalCyanAccent
                                "DURESS" -> tacticalRedAlert
                                else -> Color.White
                            },
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Text(event.title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                // The row shows the last 9 characters of the timestamp minus the final one, so 8
                // characters in all. A value ending in "12:30:45Z" shows "12:30:45". A shorter
                // string loses only its last character, and an empty one stays empty.
                Text(
                    text = event.timestamp.takeLast(9).dropLast(1),
                    color = tacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(event.details, color = tacticalTextSecondary, fontSize = 11.sp)
            // The receipt line below shows the first 24 characters of cryptoHash followed by
            // "...", whatever the hash's length. A 64-character hex digest shows 24 characters and
            // hides 40, and a shorter hash still gets the ellipsis.
            Spacer(modifier = Modifier.height(4.dp))
            // Mathematical crypto receipt
            Text(
                text = "HASH SHA-256: ${event.cryptoHash.take(24)}...",
                color = tacticalTextMuted,
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
