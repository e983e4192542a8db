package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.VhfChannel
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary

// Channel status panel: signal and squelch indicators, frequency display and audio level meter.
@Composable
fun RadioVhfContent(
    channel: State<VhfChannel>,
    isTransmitting: State<Boolean>,
    hasIncomingCall: State<Boolean>,
    isSquelched: State<Boolean>,
    audioLevel: State<Float>
) {
    // The State values are read with .value while composing, so a change to any of them recomposes
    // the reading parts of this panel.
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
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The icon has no content description because the RSSI text beside it carries the
                // meaning.
                Icon(Icons.Default.NetworkCheck, contentDescription = null, modifier = Modifier.size(16.dp), tint = tacticalGreenActive)
                // The RSSI reading is a fixed string; it does not change with the channel or the
                // audio level.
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

            // This label is a fixed string and does not follow isSquelched.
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

            // The frequency colour follows the same transmit-over-receive order as the status
            // label, but has no squelched colour and stays white otherwise.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // Pantalla dominante de Frecuencia
                Text(
                    text = channel.value.frequencyMhz,
                    color = if (isTransmitting.value) tacticalRedAlert else if (hasIncomingCall.value) tacticalAmberWarning else Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )

                // Status priority is transmit, then incoming call, then squelch, then standby, so
                // transmitting wins even while a call is incoming. Squelch only shows when neither
                // is active.
                Text(
                    text = if (isTransmitting.value) "TX (TRANSMITIENDO)" else if (hasIncomingCall.value) "RX (RECIBIENDO)" else if (isSquelched.value) "CANAL SILENCIADO" else "STANDBY / ESCUCHA",
                    color = if (isTransmitting.value) tacticalRedAlert else if (hasIncomingCall.value) tacticalAmberWarning else if (isSquelched.value) tacticalTextMuted else tacticalGreenActive,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }

            // The channel name and sector description sit under the frequency row, so the large
            // frequency stays the first line read after the code.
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
            // SpaceBetween keeps the label at the left edge and the percentage at the right edge,
            // aligned with the bar's ends.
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
                // The percentage shows only while transmitting or receiving and reads "0%"
                // otherwise, whatever audioLevel holds. toInt truncates, so 0.739 shows as "73%
                // PEAK".
                Text(
                    text = if (!isTransmitting.value && !hasIncomingCall.value) "0%" else "${(audioLevel.value * 100).toInt()}% PEAK",
                    color = if (isTransmitting.value) tacticalRedAlert else tacticalCyanAccent,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            // The bar reads audioLevel directly, whatever the transmit or receive state.
            // Thresholds are strict: 0.8 exactly is amber and 0.5 exactly is cyan; above 0.8 is
            // red.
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
