package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.service.VhfTransmission
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Contenido del botón de silencio global: icono de micrófono apagado y el texto
 * que alterna entre activar y levantar el silencio.
 */
@Composable
private fun RowScope.SilenceButtonContent(isSilenced: Boolean) {
    // No content description, because the text next to the icon already names the action.
    Icon(Icons.Default.MicOff, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
    Spacer(Modifier.width(4.dp))
    // The label shows what a press will do, based on the current silenced state.
    Text(
        text = if (isSilenced) "LEVANTAR SILENCIO" else "SILENCIO GLOBAL",
        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}

/**
 * Always passes true, whatever the state currently holds.
 */
private fun onSilenceClick(state: MutableState<Boolean>) {
    setSilenced(state, true)
}

/**
 * Sends the same fixed operative, call sign and transcript on every call.
 */
private fun simulateRadioTraffic(model: TacticalSecurityViewModel) {
    model.simulateInboundRadioTraffic(
        operativeName = "Sgto. T. Ibarra (Móvil Moto 1)",
        role = "Motorista",
        callSign = "NAD-M-44",
        transcript = "Central, móvil 1 en recorrido Lote 120. Todo en orden, sin novedades."
    )
}

/** Cabecera mono del Historial de Emisiones. */
@Composable
private fun LazyItemScope.TransmissionHistoryHeader(state: State<List<VhfTransmission>>) {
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
        Text("${transmissions(state).size} transmisiones", color = tacticalTextMuted, fontSize = 11.sp)
    }
}

@Composable
private fun QuickTacticalCodeButton(code: String, meaning: String, modifier: Modifier = Modifier, isEmergency: Boolean = false, onClick: () -> Unit) {
    // Emergency buttons use the dark red at half opacity. Normal buttons use the elevated card
    // colour.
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
            // One line only, so a long meaning is cut off instead of making this button taller
            // than its neighbours.
            Text(meaning, color = tacticalTextMuted, fontSize = 8.sp, maxLines = 1)
        }
    }
}

@Composable
fun VhfTransmissionCard(
    tx: VhfTransmission,
    onClick: () -> Unit
) {
    // Only these two exact, case-sensitive priority strings count as emergencies. Any other value,
    // including different casing, gets the normal border.
    val isEmergency = tx.priority == "SOS_EMERGENCIA" || tx.priority == "ALERTA_GLOBAL"
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vhf_tx_card_${tx.transmissionId}"),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardSurface,
        border = borderStroke(if (isEmergency) tacticalRedAlert else tacticalCardBorder)
    ) {
        // This Surface has no onClick of its own. Clicks reach onClick only through the content.
        VhfTransmissionCardContent(tx, isEmergency, onClick)
    }
}
