/*
 * Renders the security matrix screen. It is a single scrolling list that shows the threat level
 * currently held by TacticalSecurityViewModel, lets the user switch levels through a confirmation
 * dialog, and lists contingency protocols whose activation can be toggled. Data flows one way: the
 * screen collects the view model's flows and draws from those values, and user actions return only
 * through setThreatLevel and toggleProtocolActivation. A level chosen on the ladder is first held
 * locally in pendingThreatTarget, so nothing reaches the view model until the dialog is confirmed.
 * Each protocol card keeps only its own expanded state and reports activation taps through a
 * callback that the screen supplies.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.ContingencyProtocol
import com.example.model.ThreatLevel
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCardSurface
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBackground
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Builds the whole screen from the view model's collected state. Every recomposition rereads those
 * values, so the header badge, the status card, the ladder and the protocol list always show the
 * latest emissions without keeping local copies. The modifier parameter is applied only to the
 * outer LazyColumn.
 */
@Composable
fun SecurityMatrixScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    // The context is read here, in composable scope, because the Toast calls run inside click
    // lambdas. Those lambdas are not composable and cannot read LocalContext themselves.
    val context = LocalContext.current
    // collectAsState turns each view model flow into Compose state, so a new emission recomposes
    // every reader. For example, after setThreatLevel emits a new level, the badge, the status
    // card and the ladder highlight all update in the same pass.
    val currentThreatLevel by viewModel.currentThreatLevel.collectAsState()
    val contingencyProtocols by viewModel.contingencyProtocols.collectAsState()
    val currentRole by viewModel.currentRole.collectAsState()

    var selectedProtocol by remember { mutableStateOf<ContingencyProtocol?>(null) }

    // Level awaiting confirmation in the threat change dialog
    var pendingThreatTarget by remember { mutableStateOf<ThreatLevel?>(null) }

    // The dialog exists only while pendingThreatTarget is non-null. A ladder tap sets it, and
    // confirm, cancel or an outside dismiss clear it, which removes the dialog on the next
    // recomposition. Confirm calls setThreatLevel first, then clears the target, then shows a
    // short toast with the level's code. Cancel and dismiss only clear the target and leave the
    // view model untouched.
    pendingThreatTarget?.let { targetLevel ->
        AlertDialog(
            onDismissRequest = { pendingThreatTarget = null },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.setThreatLevel(targetLevel)
                        pendingThreatTarget = null
                        Toast.makeText(context, "CONDICIÓN ${targetLevel.code} ACTIVADA", Toast.LENGTH_SHORT).show()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(targetLevel.colorHex)),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // The label stays white on a button filled with the target level's own colour,
                    // so the confirm action visibly matches the level being activated.
                    Text("CONFIRMAR CAMBIO", color = Color.White, fontSize = 11.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingThreatTarget = null }) {
                    // Cancel is a muted text button, so the coloured confirm button remains the
                    // dominant action.
                    Text("CANCELAR", color = TacticalTextMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                }
            },
            title = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The warning icon is decorative. Its contentDescription is null so
                    // accessibility services skip it, and the title text beside it carries the
                    // meaning.
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        tint = Color(targetLevel.colorHex)
                    )
                    // The title names the level by its code, matching the code shown on the
                    // screen's badges.
                    Text(
                        text = "ACTIVAR ${targetLevel.code}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "¿Desea cambiar la matriz de seguridad a ${targetLevel.title}?",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The level's description sits under the question so the user reads the
                    // consequences before confirming.
                    Text(
                        targetLevel.description,
                        color = TacticalTextSecondary,
                        fontSize = 11.sp
                    )
                    // This inset panel previews the access policy, radio protocol and patrol
                    // cadence that apply once the level is active, taken from the target level
                    // rather than the current one.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = TacticalDarkBackground
                    ) {
                        Column(
                            modifier = Modifier.padding(8.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp)
                        ) {
                            Text("• Política de Acceso: ${targetLevel.accessPolicy}", color = TacticalCyanAccent, fontSize = 10.sp)
                            Text("• Protocolo Radial: ${targetLevel.radioProtocol}", color = TacticalAmberWarning, fontSize = 10.sp)
                            // A cadence of 0 minutes is treated as continuous patrolling and shown
                            // as a fixed phrase. Any other value is printed as minutes; for
                            // example, 30 gives "Cada 30 min". No other value gets special
                            // handling.
                            Text("• Cadencia Patrullas: ${if (targetLevel.patrolCadenceMinutes == 0) "CONTINUO ININTERRUMPIDO" else "Cada ${targetLevel.patrolCadenceMinutes} min"}", color = Color.White, fontSize = 10.sp)
                        }
                    }
                }
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = TacticalDarkBackground
        )
    }

    // Each section is its own LazyColumn item, so the whole screen scrolls as one list. The fixed
    // sections are single item blocks, and each protocol gets one item. The 12dp spacing separates
    // sections, and the 28dp bottom padding keeps the last card clear of the list edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(bottom = 28.dp, top = 8.dp)
    ) {
        // Section 1: Render Current Active Matrix info Display overview
        item {
            // The header row places the screen title on the left and pushes the current level
            // badge to the right edge with SpaceBetween.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("MATRICES OPERATIVAS DE SEGURIDAD", color = TacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace, letterSpacing = 1.2.sp)
                    Text("Niveles DEFCON & Protocolos de Respuesta", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                // The badge background is the level colour at 20% alpha, while the border and text
                // use it at full strength. This keeps one hue readable on the dark background.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color(currentThreatLevel.colorHex).copy(alpha = 0.2f),
                    border = borderStroke(Color(currentThreatLevel.colorHex))
                ) {
                    Text(
                        currentThreatLevel.code,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = Color(currentThreatLevel.colorHex),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // Current status card display panel
        item {
            // The status card's border takes the current level's colour, so the card's outline
            // changes whenever the level changes.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = TacticalDarkBackground,
                border = borderStroke(Color(currentThreatLevel.colorHex))
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "ESTADO DE ALERTA DEFCON VIGENTE",
                            color = TacticalTextMuted,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // This small circular dot repeats the level colour next to its code,
                            // acting as a status light.
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(Color(currentThreatLevel.colorHex))
                            )
                            Text(currentThreatLevel.code, color = Color(currentThreatLevel.colorHex), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                    }

                    // The level title is the largest text on the card, drawn in the level colour.
                    Text(
                        currentThreatLevel.title,
                        color = Color(currentThreatLevel.colorHex),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )

                    // The description is shown in white, unlike in the dialog, because here it
                    // describes the level already in force.
                    Text(
                        currentThreatLevel.description,
                        color = Color.White,
                        fontSize = 12.sp
                    )

                    // A thin divider separates the level summary from the operational rules listed
                    // below it.
                    Divider(thickness = 0.5.dp, color = TacticalCardBorder)

                    // Each rule row holds a single column, so SpaceBetween has nothing to spread
                    // and the text stays left-aligned.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column {
                            Text("ACCESOS:", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                            Text(currentThreatLevel.accessPolicy, color = TacticalCyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        }
                    }

                    // The radio protocol uses the amber accent, the same colour the dialog preview
                    // uses for it, so the two views stay consistent.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column {
                            Text("COMUNICACIONES & RADIO:", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                            Text(currentThreatLevel.radioProtocol, color = TacticalAmberWarning, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }

        // Section 2: Interactive Threat matrix ladder selection
        item {
            // TacticalCard supplies the titled frame and cyan accent, and the ladder rows are its
            // content.
            TacticalCard(
                title = "Conmutación de Niveles DEFCON",
                subtitle = "AUTORIZACIÓN SUPERVISIÓN",
                accentColor = TacticalCyanAccent
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One row is drawn per ThreatLevel, in the order values() returns them. The
                    // active row is found by equality with currentThreatLevel, so exactly one row
                    // is highlighted when the current level is among those values.
                    for (level in ThreatLevel.values()) {
                        val isSelected = (level == currentThreatLevel)
                        // A tap on any row, including the one already active, only stages that
                        // level in pendingThreatTarget and opens the dialog; the real change waits
                        // for confirmation. The testTag embeds the level code so UI tests can
                        // target each row individually.
                        Surface(
                            onClick = {
                                pendingThreatTarget = level
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("select_defcon_${level.code}"),
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSelected) Color(level.colorHex).copy(alpha = 0.15f) else TacticalDarkBackground,
                            border = borderStroke(if (isSelected) Color(level.colorHex) else TacticalCardBorder)
                        ) {
                            // SpaceBetween keeps the dot, title and cadence group on the left and
                            // the status marker on the right.
                            Row(
                                modifier = Modifier.padding(10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Box(
                                        modifier = Modifier
                                            .size(10.dp)
                                            .clip(CircleShape)
                                            .background(Color(level.colorHex))
                                    )
                                    Column {
                                        Text(
                                            text = level.title,
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        // A cadence of 0 is shown here as "Permanente", the short
                                        // form of the dialog's continuous wording. Other values
                                        // print as minutes.
                                        Text(
                                            text = "Ronda: ${if (level.patrolCadenceMinutes == 0) "Permanente" else "${level.patrolCadenceMinutes} min"}",
                                            color = TacticalTextMuted,
                                            fontSize = 10.sp
                                        )
                                    }
                                }
                                // The active row shows a filled badge in the level colour, and
                                // every other row shows a muted "Activar →" hint instead.
                                if (isSelected) {
                                    Surface(
                                        shape = RoundedCornerShape(4.dp),
                                        color = Color(level.colorHex)
                                    ) {
                                        Text("ACTIVO", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                                    }
                                } else {
                                    Text("Activar →", color = TacticalTextMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Section 3: Contingency Protocol Matrix
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "PROTOCOLOS DE CONTINGENCIA",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                // The number of activated protocols is recomputed from the collected list on every
                // recomposition, so it follows each toggle.
                val activeCount = contingencyProtocols.count { it.isActivated }
                // The colour test uses any, which is true exactly when activeCount is above zero:
                // one or more active protocols show red, and none show green. An empty list
                // therefore reads "0 ACTIVOS" in green.
                Text(
                    text = "$activeCount ACTIVOS",
                    color = if (contingencyProtocols.any { it.isActivated }) TacticalRedAlert else TacticalGreenActive,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // One card is drawn per protocol, in list order. The toggle flips the protocol's activation
        // in the view model. The long toast announcing local execution appears only when this
        // item's isActivated reads false, which means it fires on activating taps and
        // deactivation stays silent.
        items(contingencyProtocols) { protocol ->
            ContingencyProtocolCard(
                protocol = protocol,
                onToggle = {
                    viewModel.toggleProtocolActivation(protocol.id)
                    if (!protocol.isActivated) {
                        Toast.makeText(context, "PROTOCOLO ${protocol.code} EJECUTADO LOCALMENTE", Toast.LENGTH_LONG).show()
                    }
                }
            )
        }
    }
}

/**
 * Draws one protocol as a bordered card. The header shows a status dot, the code and a state
 * badge, followed by the title and trigger condition, an optional details panel, and a row with
 * the details toggle and the activation button. The card never changes the protocol itself;
 * activation goes entirely through onToggle, and only the visibility of the details is local.
 */
@Composable
internal fun ContingencyProtocolCard(
    protocol: ContingencyProtocol,
    onToggle: () -> Unit
) {
    // This local expansion flag for the details panel is never sent to the view model. Because it
    // uses remember and not a saveable variant, it resets whenever the card leaves composition.
    var isExpanded by remember { mutableStateOf(false) }

    // The border turns red while the protocol is active. The testTag carries the protocol id so
    // tests can find a specific card.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("protocol_card_${protocol.id}"),
        shape = RoundedCornerShape(10.dp),
        color = TacticalCardSurface,
        border = borderStroke(if (protocol.isActivated) TacticalRedAlert else TacticalCardBorder)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Protocol head items
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The dot is red while the protocol is active; otherwise it takes the colour
                    // of the threat level the protocol targets.
                    Box(
                        modifier = Modifier
                            .size(9.dp)
                            .clip(CircleShape)
                            .background(if (protocol.isActivated) TacticalRedAlert else Color(protocol.targetThreatLevel.colorHex))
                    )
                    Text(
                        text = protocol.code,
                        color = TacticalCyanAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // The state badge is filled red with white text when active and uses the elevated
                // surface with muted text on standby.
                Surface(
                    color = if (protocol.isActivated) TacticalRedAlert else TacticalCardElevated,
                    shape = RoundedCornerShape(6.dp)
                ) {
                    Text(
                        text = if (protocol.isActivated) "EN CURSO (ACTIVO)" else "STANDBY",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = if (protocol.isActivated) Color.White else TacticalTextMuted,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // The title sits below the header row and is the card's main label.
            Text(
                text = protocol.title,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )

            // The trigger condition is always visible, so the user can judge when the protocol
            // applies without opening the details.
            Text(
                text = "Disparador: ${protocol.triggerCondition}",
                color = TacticalTextSecondary,
                fontSize = 11.sp
            )

            // The details show when the user has expanded the card or when the protocol is active,
            // so an active protocol always displays its actions. While it is active, pressing
            // "Ocultar detalles" flips the flag but changes nothing visible until the protocol is
            // deactivated.
            if (isExpanded || protocol.isActivated) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(6.dp),
                    color = TacticalDarkBackground
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text("ACCIONES TÁCTICAS INMEDIATAS:", color = TacticalAmberWarning, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        // Each required action becomes its own line in list order. An empty list
                        // leaves only the heading and the units line.
                        for (action in protocol.requiredImmediateActions) {
                            Text(action, color = Color(0xFFE2E8F0), fontSize = 10.sp)
                        }
                        // This small gap separates the action list from the dispatched-units line.
                        Spacer(modifier = Modifier.height(2.dp))
                        // The assigned units are printed through string interpolation exactly as
                        // the protocol holds them.
                        Text("Unidades Despachadas: ${protocol.assignedUnits}", color = TacticalCyanAccent, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The text button only flips the local flag, and its label reflects the flag
                // rather than whether the panel is actually visible.
                TextButton(onClick = { isExpanded = !isExpanded }) {
                    Text(
                        text = if (isExpanded) "Ocultar detalles" else "Ver protocolo paso a paso",
                        color = TacticalCyanAccent,
                        fontSize = 10.sp
                    )
                }

                // Toggles the protocol's activation
                Button(
                    onClick = onToggle,
                    modifier = Modifier.testTag("btn_toggle_protocol_${protocol.id}"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (protocol.isActivated) TacticalCardElevated else TacticalRedAlert
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // On standby the button is red and offers activation. Once the protocol is
                    // active it switches to the elevated card colour and offers deactivation,
                    // mirroring the state badge above.
                    Text(
                        text = if (protocol.isActivated) "DESACTIVAR PROTOCOLO" else "ACTIVAR PROTOCOLO",
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
