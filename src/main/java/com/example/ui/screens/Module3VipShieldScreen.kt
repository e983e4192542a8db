/*
 * Renders the VIP-shield screen as one scrolling column driven by TacticalSecurityViewModel: six
 * model StateFlows are collected into state, the action buttons forward to model methods, and two
 * buttons only open dialogs. The only local state is two dialog flags, which decide whether the
 * communications dialog and the incident-report dialog are composed above the list. The PIN pad
 * sends each key to the model, which holds the entered digits and the status message, and the
 * screen only echoes them back. The alert queue at the bottom is the collected alert list minus
 * duress alerts, each drawn by PanicAlertItem, and PinKey gives every pad key the same style.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.PanicAlert
import com.example.ui.components.TacticalCard
import com.example.ui.components.TacticalCommunicationsDialog
import com.example.ui.components.TacticalIncidentReportDialog
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBackground
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Módulo 3: escudo VIP. Pánico de alta prioridad, teclado de PIN (desarme o coacción silenciosa),
 * modo sigilo, evidencia fotográfica y la cola de alertas de pánico.
 */
@Composable
fun Module3VipShieldScreen(model: TacticalSecurityViewModel) {
    // Each collectAsState subscribes to a model StateFlow and recomposes the screen when it emits,
    // so the badge, the PIN display, the status message and the queue below show the model's
    // latest values.
    val operator by model.operator.collectAsState()
    val panicAlerts by model.panicAlerts.collectAsState()
    val isEmergencyActive by model.isEmergencyActive.collectAsState()
    val isCovertStreaming by model.isCovertStreaming.collectAsState()
    val pinInput by model.pinInput.collectAsState()
    val pinStatusMessage by model.pinStatusMessage.collectAsState()

    // Plain remember, so the communications dialog closes again if the activity is recreated, for
    // example on rotation.
    var showCommsDialog by remember { mutableStateOf(false) }
    // rememberSaveable, unlike the flag above, keeps the incident dialog open across activity
    // recreation.
    var showIncidentDialog by rememberSaveable { mutableStateOf(false) }
    // A duress code must leave this screen exactly as a normal disarm leaves it, so the duress alert
    // it raises is kept off this queue: it reaches the panel and the SOC, never the coerced guard.
    val queue = panicAlerts.filterNot { it.duressCodeFlag }

    // A dialog is composed ahead of the list whenever its flag is true; the flags are set back to
    // false only in the onDismiss lambdas.
    if (showCommsDialog) {
        TacticalCommunicationsDialog(viewModel = model, onDismiss = { showCommsDialog = false })
    }
    if (showIncidentDialog) {
        // The dialog hands its fields back as title, description, type, lot, severity and uri; the
        // call below reorders them for submitIncidentReportWithPhoto and passes type as category
        // and lot as sectorLot by name.
        TacticalIncidentReportDialog(
            operator = operator,
            onDismiss = { showIncidentDialog = false },
            onSubmitReport = { title, desc, type, lot, sev, uri ->
                model.submitIncidentReportWithPhoto(title, desc, uri, sev, category = type, sectorLot = lot)
            }
        )
    }

    // Each section is its own LazyColumn item: the fixed cards come first, then the queue header,
    // an optional empty-queue line and one row per queued alert.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title column whatever width the comms button leaves, so
                // long titles wrap instead of pushing the button off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "N.A.D. MÓDULO 3 - ESCUDO VIP",
                        color = TacticalCyanAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.2.sp
                    )
                    Text("Custodia VIP y Pánico", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
                // Opens the communications dialog through the local flag; its label comes from a
                // precomposed singleton lambda rather than an inline block.
                Button(
                    onClick = { showCommsDialog = true },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                    border = borderStroke(TacticalCyanAccent),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                    content = ComposableSingletonsModule3VipShieldScreenKt.commsButtonContent
                )
            }
        }

        // --- High-priority panic ---
        item {
            // Badge text and colour switch together on isEmergencyActive: false gives NORMAL in
            // green, true gives EMERGENCIA ACTIVA in red.
            TacticalCard(
                title = "Pánico de Alta Prioridad",
                subtitle = "Difusión en vivo al SOC con la posición GPS",
                badgeText = if (isEmergencyActive) "EMERGENCIA ACTIVA" else "NORMAL",
                accentColor = TacticalRedAlert,
                badgeColor = if (isEmergencyActive) TacticalRedAlert else TacticalGreenActive
            ) {
                // While a panic is live it is disarmed only with the PIN below.
                Button(
                    onClick = { model.triggerHighPriorityPanic() },
                    enabled = !isEmergencyActive,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalRedAlert, disabledContainerColor = TacticalCardElevated)
                ) {
                    Text("DISPARAR PÁNICO DE ALTA PRIORIDAD", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                }
                // The hint appears only during an emergency, and it adds the streaming note when
                // isCovertStreaming is also true.
                if (isEmergencyActive) {
                    Text(
                        if (isCovertStreaming) "Emergencia en curso · streaming al SOC activo. Desarmá con tu PIN." else "Emergencia en curso. Desarmá con tu PIN.",
                        color = TacticalRedAlert,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // --- PIN pad ---
        item {
            TacticalCard(title = "Teclado de Desarme", subtitle = "Ingresá tu PIN para desarmar", accentColor = TacticalAmberWarning) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = TacticalDarkBackground,
                    border = borderStroke(TacticalCardBorder)
                ) {
                    // Digits are never shown: an empty entry shows the dash placeholder, and a
                    // three-character entry shows three filled dots, one per character of
                    // pinInput.
                    Text(
                        if (pinInput.isEmpty()) "- - - -" else "●".repeat(pinInput.length),
                        modifier = Modifier.padding(12.dp),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // The duress PIN gets the very message of a normal disarm, hence the same colour.
                pinStatusMessage?.let { message ->
                    Text(
                        message,
                        color = if (message.startsWith("SISTEMA DESARMADO")) TacticalGreenActive else TacticalRedAlert,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // Each string is one row of the pad; iterating it yields Chars, and toString turns
                // each into the String that onPinDigit takes, so '4' is sent as "4".
                listOf("123", "456", "789").forEach { keys ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        keys.forEach { digit ->
                            PinKey(digit.toString(), Modifier.weight(1f)) { model.onPinDigit(digit.toString()) }
                        }
                    }
                }
                // The last row puts 0 between clear and backspace, which call their own model
                // methods instead of sending a digit.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PinKey("C", Modifier.weight(1f)) { model.onPinClear() }
                    PinKey("0", Modifier.weight(1f)) { model.onPinDigit("0") }
                    PinKey("⌫", Modifier.weight(1f)) { model.onPinBackspace() }
                }
                // Disabled while pinInput is empty, so this button never calls submitPin with no
                // digits entered.
                Button(
                    onClick = { model.submitPin() },
                    enabled = pinInput.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalGreenActive)
                ) {
                    Text("CONFIRMAR PIN", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // The stealth blackout toggle lives in the model; no stealth state is collected here, so
        // the button looks the same in either mode.
        item {
            Button(
                onClick = { model.toggleStealthBlackout() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated, contentColor = TacticalTextSecondary),
                border = borderStroke(TacticalCardBorder),
                content = ComposableSingletonsModule3VipShieldScreenKt.stealthModeButtonContent
            )
        }

        // Photo evidence reuses the incident-report dialog: this only sets the saveable flag, and
        // any photo comes back as the uri argument of onSubmitReport.
        item {
            Button(
                onClick = { showIncidentDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated, contentColor = TacticalCyanAccent),
                border = borderStroke(TacticalCyanAccent),
                content = ComposableSingletonsModule3VipShieldScreenKt.photoEvidenceButtonContent
            )
        }

        // --- Alert queue ---
        item(content = ComposableSingletonsModule3VipShieldScreenKt.alertQueueHeader)
        // With an empty queue the placeholder line is shown and the items call below adds zero
        // rows; otherwise only the alert rows appear.
        if (queue.isEmpty()) {
            item { Text("Sin alertas en cola.", color = TacticalTextMuted, fontSize = 11.sp) }
        }
        // The count, the content type and the item content are all built from queue, so row
        // positions refer to the filtered list, not panicAlerts; no key is passed, so rows are
        // identified by position.
        items(
            queue.size,
            contentType = VipShieldAlertContentType(VipShieldAlertDefaultContentType, queue),
            itemContent = VipShieldAlertItems(queue).content
        )
    }
}

/**
 * One alert of the VIP queue: id, status, origin, severity, time, notes and position.
 */
@Composable
internal fun PanicAlertItem(alert: PanicAlert) {
    // Every alert gets the same red border, whatever its severity or status.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = TacticalCardElevated,
        border = borderStroke(TacticalRedAlert)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // SpaceBetween holds the icon and id at the left edge and the status at the right
            // edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.NotificationsActive, contentDescription = null, modifier = Modifier.size(16.dp), tint = TacticalRedAlert)
                    Text(alert.alertId, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
                Text(alert.status, color = TacticalRedAlert, fontSize = 9.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            }
            Text("${alert.origin} · ${alert.severity} · ${alert.triggeredAt}", color = TacticalTextMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            // isNotBlank skips both empty and whitespace-only notes, so no blank line is drawn.
            if (alert.notes.isNotBlank()) {
                Text(alert.notes, color = TacticalTextSecondary, fontSize = 11.sp)
            }
            // Each coordinate gets five decimals, so -34.6037221 prints as -34.60372; format uses
            // the default locale, so a locale with a decimal comma prints -34,60372, and the
            // STREAMING suffix is appended only while streamingFeedActive is true.
            Text(
                "GPS: %.5f, %.5f".format(alert.lat, alert.lng) + if (alert.streamingFeedActive) " · STREAMING" else "",
                color = TacticalCyanAccent,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * The caller passes the modifier, here always weight(1f), so the three keys of a row share its
 * width equally, while the height stays fixed at 52dp.
 */
@Composable
private fun PinKey(label: String, modifier: Modifier, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
        border = borderStroke(TacticalCardBorder)
    ) {
        Text(label, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}
