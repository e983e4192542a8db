package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicNone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TacticalBluePrimary
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkRed
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

// ── MAIN CONTROLS BLOCK ────────────────────────────────────────

// Push-to-talk panel: the status text, the round PTT button with its pulse ring,
// and the row of quick codes.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun RadioVhfControls(
    model: TacticalSecurityViewModel,
    pressedState: State<Boolean>,
    transmittingState: State<Boolean>,
    pulseState: State<Float>,
    mutedState: State<Boolean>,
    ackedState: State<Boolean>
) {
    // Reading these through delegation inside composition makes changes recompose the panel. The
    // pressed and acknowledged states are only passed on to handlers, never read here.
    val transmitting by transmittingState
    val muted by mutedState
    val pulse by pulseState

    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // When muted, the hold-to-talk prompt is replaced by the supervision notice in alert red.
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
            // The translucent disc fills the whole 170 dp box, while the button is 140 dp, so a 15
            // dp red ring shows around it. The pulse scale sits on the outer box, so ring and
            // button grow and shrink together.
            if (transmitting) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(TacticalRedAlert.copy(alpha = 0.25f))
                )
            }

            // Branch order sets precedence: while transmitting the red gradient wins even if the
            // channel is muted, and the muted gray only shows when idle.
            val buttonBrush = when {
                transmitting -> Brush.radialGradient(listOf(TacticalRedAlert, TacticalDarkRed))
                muted -> Brush.radialGradient(listOf(Color.DarkGray, Color.Black))
                else -> Brush.radialGradient(listOf(TacticalBluePrimary, Color(0xFF0F1E36)))
            }

            // Raw touch events go to handlePttTouch with the pressed and acknowledged states, so
            // holding and releasing are handled there, not by a click listener.
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .clip(CircleShape)
                    .background(buttonBrush)
                    .border(
                        3.dp,
                        when {
                            // The border uses the same transmitting-before-muted order as the
                            // brush above, so fill and outline never disagree.
                            transmitting -> TacticalRedAlert
                            muted -> TacticalCardBorder
                            else -> TacticalCyanAccent
                        },
                        CircleShape
                    )
                    .pointerInteropFilter { event ->
                        handlePttTouch(model, pressedState, ackedState, event)
                    }
                    .testTag("radio_ptt_main_button"),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Icon, tint and both labels depend only on transmitting. Muted changes only
                    // the colors of the button.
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
            // Each code button gets weight 1, so the four split the row width equally. The boolean
            // is true only for SOS.
            QuickTacticalCodeButton("QAP", "A la escucha", Modifier.weight(1f), false) { onQapClick(model, pressedState, ackedState) }
            QuickTacticalCodeButton("10-4", "Entendido", Modifier.weight(1f), false) { onTenFourClick(model, pressedState, ackedState) }
            QuickTacticalCodeButton("ROND\u00cdN", "Sin Novedad", Modifier.weight(1f), false) { onRondinClick(model, pressedState, ackedState) }
            QuickTacticalCodeButton("SOS", "Alerta R\u00e1pida", Modifier.weight(1f), true) { onSosClick(model, pressedState, ackedState) }
        }
    }
}
