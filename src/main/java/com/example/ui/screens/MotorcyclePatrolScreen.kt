package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
 * Panel del motorista: las unidades de la flota en el mapa, el despacho de una unidad a un sector
 * (va hacia la posición actual de este equipo) y la marca de un punto de control por su código,
 * verificada contra la posición GPS real.
 */
@Composable
fun MotorcyclePatrolScreen(model: TacticalSecurityViewModel) {
    val context = LocalContext.current
    val units by model.trackedFleetUnits.collectAsState()
    val selectedUnit by model.selectedTrackedUnit.collectAsState()
    val checkpoints by model.availableCheckpoints.collectAsState()

    var sector by remember { mutableStateOf("") }
    var checkpointCode by remember { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Column(modifier = Modifier.padding(vertical = 4.dp)) {
                Text(
                    "N.A.D. PANEL MOTORISTA",
                    color = TacticalCyanAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.2.sp
                )
                Text("Patrulla Motorizada y Flota", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }

        fleetMapItem(selectedUnit, units)

        item {
            TacticalCard(title = "Despacho a Sector", subtitle = "La unidad despachada acude a la posición de este equipo") {
                OutlinedTextField(
                    value = sector,
                    onValueChange = { sector = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Sector de destino", fontSize = 11.sp) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
            }
        }

        items(units, key = { it.unitId }) { unit ->
            val onResponse = unit.status == "RESPUESTA_ALARMA"
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = TacticalCardSurface,
                border = borderStroke(if (onResponse) TacticalRedAlert else TacticalCardBorder)
            ) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${unit.callsign} · ${unit.operatorName}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(unit.assignedSector, color = TacticalTextSecondary, fontSize = 11.sp)
                        }
                        Text(
                            unit.status,
                            color = if (onResponse) TacticalRedAlert else TacticalGreenActive,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Text(
                        "${unit.unitType} | ${unit.speedKmh.toInt()} km/h | Bat ${unit.batteryPct}% | ${unit.radioChannel} | A garita ${unit.distanceToGateMeters.toInt()} m | ${unit.lastUpdateFormatted}",
                        color = TacticalTextMuted,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = { model.selectTrackedFleetUnit(unit) },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = TacticalCardElevated),
                            border = borderStroke(TacticalCyanAccent)
                        ) {
                            Text("VER EN MAPA", color = TacticalCyanAccent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                        Button(
                            onClick = {
                                model.dispatchMotorcycleToSector(unit.unitId, sector.trim())
                                Toast.makeText(context, "${unit.callsign} despachado a ${sector.trim()}", Toast.LENGTH_SHORT).show()
                            },
                            enabled = sector.isNotBlank(),
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = TacticalAmberWarning)
                        ) {
                            Text("DESPACHAR", color = Color.Black, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        item {
            TacticalCard(title = "Marcar Punto por Código", badgeText = "${checkpoints.size} PUNTOS", accentColor = TacticalGreenActive) {
                OutlinedTextField(
                    value = checkpointCode,
                    onValueChange = { checkpointCode = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Código del punto", fontSize = 11.sp) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                Button(
                    onClick = { model.registerCheckpointByCode(checkpointCode.trim()) },
                    enabled = checkpointCode.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalGreenActive)
                ) {
                    Text("MARCAR PUNTO", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                if (checkpoints.isEmpty()) {
                    Text("No hay puntos cargados en este equipo.", color = TacticalTextMuted, fontSize = 11.sp)
                }
                // Tapping a loaded point fills in its code.
                checkpoints.forEach { point ->
                    Text(
                        "${point.code} · ${point.name} (${point.sector})",
                        modifier = Modifier.fillMaxWidth().clickable { checkpointCode = point.code },
                        color = TacticalTextSecondary,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
