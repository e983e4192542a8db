package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalEmeraldAccent
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Channel selector and channel detail card, both driven by the view model. The navigation
 * callbacks are parameters here and are not called in this body.
 */
@Composable
fun RadioVhfScreen(
    viewModel: TacticalSecurityViewModel = viewModel(),
    onBack: () -> Unit,
    onCodeEdited: () -> Unit,
    onNavigateToHub: () -> Unit,
    onNavigateToTactical: () -> Unit,
    onNavigateToRadio: () -> Unit,
    onNavigateToWatchdog: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    // Compared against each channel's id in the selector and used to look up the active channel in
    // the detail card.
    val selectedChannelId = viewModel.vhfSelectedChannel

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        /** SECTOR 1: LISTA DE CANALES (VHF SELECTOR) */
        item {
            // The count comes from the list size, so an empty list shows "0 CANALES" over an empty
            // row.
            TacticalCard(
                title = "Selector de Frecuencias / Sectores",
                subtitle = "${viewModel.vhfAvailableChannels.size} CANALES",
                accentColor = tacticalCyanAccent
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items have no key, so rows are tracked by position. Selection follows the
                    // channel id, not the row index.
                    items(viewModel.vhfAvailableChannels) { ch ->
                        val isSelected = selectedChannelId == ch.id

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .background(if(isSelected) tacticalCyanAccent.copy(alpha=0.2f) else Color(0xFF1E293B), RoundedCornerShape(8.dp))
                                .clickable { viewModel.selectVhfChannel(ch.id) }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = ch.name,
                                color = if(isSelected) Color.Cyan else Color.White,
                                fontSize = 11.sp,
                                fontWeight = if(isSelected) FontWeight.ExtraBold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        /** SECTOR 2: DETALLE / CONTROLES DE CANAL */
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = tacticalCardSurface,
                border = borderStroke(tacticalCardBorder)
            ) {
                // If no channel matches the selected id, the result is null and the TX target row
                // is skipped. The squelch and RSSI row below is still shown.
                val activeChannelObj = viewModel.vhfAvailableChannels.firstOrNull { it.id == selectedChannelId }

                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (activeChannelObj != null) {
                        // Seleccionar como TX target
                        val isTx = viewModel.vhfTxTarget?.id == activeChannelObj.id
                        Row(
                            modifier = Modifier.fillMaxWidth().background(
                                if(isTx) tacticalEmeraldAccent.copy(alpha = 0.15f) else Color(0xFF1E293B), RoundedCornerShape(8.dp)
                            ).clickable { viewModel.setVhfTxTarget(activeChannelObj) }.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = if(isTx) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                                    contentDescription = null,
                                    tint = if(isTx) tacticalEmeraldAccent else Color.Gray,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Fijar como Objetivo de Salida (TX Target)",
                                    color = if(isTx) Color.White else Color.LightGray,
                                    fontSize = 11.sp,
                                    fontWeight = if(isTx) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        }
                    }

                    // Monitorizar Squelch activo si captura envolvente de INPUT
                    val isSquelchActive by viewModel.vhfSquelchActive.collectAsStateWithLifecycle()
                    // Both flows are collected only while the lifecycle is at least STARTED, so
                    // the values stop updating while the screen is in the background.
                    val rssiValue by viewModel.vhfRssi.collectAsStateWithLifecycle()

                    Row(
                        modifier = Modifier.fillMaxWidth().background(Color(0xFF1E293B), RoundedCornerShape(8.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon is decorative, so contentDescription is null; the text next
                            // to it carries the squelch state.
                            Icon(Icons.Default.VolumeUp, contentDescription = null, tint = if(isSquelchActive) tacticalCyanAccent else Color.Gray, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = if(isSquelchActive) "Detección Squelch Activo (RF Recibido)" else "Input Limpio (Ruido Base)",
                                color = if(isSquelchActive) tacticalCyanAccent else Color.LightGray,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Shown as rssiValue's own string form, with no rounding or range check.
                        Text(
                            text = "RSSI: ${rssiValue} dBm",
                            color = Color.LightGray,
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}
