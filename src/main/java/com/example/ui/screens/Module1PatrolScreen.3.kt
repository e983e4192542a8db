package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.GpsLocationData
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalOperator
import com.example.ui.components.TacticalGoogleMapView
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalOrangePremium
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary

// Body of the patrol status card and the route map item.
// Members declared in the rest of the screen and used here:
//   private fun setIdentifyPrompt(state: MutableState<Boolean>, value: Boolean)
//   @Composable private fun InfoPill(label: String, value: String, icon: ImageVector, color: Color = …)
//   private fun operatorOf(state: State<TacticalOperator>): TacticalOperator
//   private fun checkpointsOf(state: State<List<TacticalCheckpoint>>): List<TacticalCheckpoint>
//   private fun gpsOf(state: State<GpsLocationData>): GpsLocationData
//   private fun batteryLevelOf(state: State<Int>): Int
//   private fun batteryAlertOf(state: State<Boolean>): Boolean

// ── Identidad del guardia ─────────────────────────────────────────────────────

@Composable
private fun ColumnScope.PatrolStatusContent(
    operatorState: State<TacticalOperator>,
    identifyPrompt: MutableState<Boolean>,
    gpsColor: Color,
    batteryLevelState: State<Int>,
    batteryAlertState: State<Boolean>,
    gpsState: State<GpsLocationData>,
    checkpointsState: State<List<TacticalCheckpoint>>
) {
                // ── Fila superior: identidad + editar ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the identity column all the width the EDITAR button leaves,
                    // so a long name wraps instead of pushing the button off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        // "Sin identificar" replaces the name only when both userId and fullName
                        // still hold their placeholders. If just one of them is a placeholder,
                        // fullName is shown as it is.
                        Text(
                            text = if (operatorOf(operatorState).userId == "SIN-LEGAJO" && operatorOf(operatorState).fullName == "Guardia sin identificar") {
                                "Sin identificar"
                            } else {
                                operatorOf(operatorState).fullName
                            },
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Blank values and placeholder values are dropped, and the rest are joined
                        // with " · ". For example, userId "1234" with a blank perimeter gives
                        // "Legajo 1234", and a real perimeter "Acceso norte" gives "Legajo 1234 ·
                        // Acceso norte".
                        val detalle = listOfNotNull(
                            operatorOf(operatorState).userId.takeIf { it.isNotBlank() && it != "SIN-LEGAJO" }?.let { "Legajo $it" },
                            operatorOf(operatorState).assignedPerimeter.takeIf { it.isNotBlank() && it != "Sin objetivo asignado" }
                        ).joinToString(" · ")
                        // When both parts were dropped, detalle is an empty string, so this prompt
                        // asking the guard to load their data is shown instead.
                        Text(
                            text = detalle.ifBlank { "Cargá tus datos para que la central sepa quién sos" },
                            color = tacticalTextSecondary,
                            fontSize = 12.sp
                        )
                    }

                    // This only turns the prompt on. Nothing in this composable sets it back to
                    // false.
                    TextButton(onClick = { setIdentifyPrompt(identifyPrompt, true) }) {
                        Text(
                            text = "EDITAR",
                            color = tacticalOrangePremium,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // ── Fila de métricas: batería · GPS · puntos ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The alert flag alone picks both the icon and the colour. The percentage
                    // comes from a separate state and is printed as given.
                    InfoPill(
                        icon = if (batteryAlertOf(batteryAlertState)) Icons.Default.BatteryAlert else Icons.Default.BatteryChargingFull,
                        label = "BATERÍA",
                        value = "${batteryLevelOf(batteryLevelState)}%",
                        color = if (batteryAlertOf(batteryAlertState)) tacticalRedAlert else tacticalGreenActive
                    )
                    // Coordinates are shown only when isGpsLocked is true. With "%.5f", -34.603722
                    // shows as "-34.60372", which is about a metre of precision. String.format
                    // uses the default locale, so the decimal separator follows the device locale.
                    InfoPill(
                        icon = Icons.Default.GpsFixed,
                        label = "GPS",
                        value = if (gpsOf(gpsState).isGpsLocked) "${String.format("%.5f", gpsOf(gpsState).latitude)}, ${String.format("%.5f", gpsOf(gpsState).longitude)}" else "sin señal",
                        color = gpsColor
                    )
                    // This counts every checkpoint in the list, whatever its state.
                    InfoPill(
                        icon = Icons.Default.Place,
                        label = "PUNTOS",
                        value = "${checkpointsOf(checkpointsState).size}"
                    )
                }

                // ── Aviso solo si la batería está en alerta ──
                if (batteryAlertOf(batteryAlertState)) {
                    // The spacer sits inside the condition so no gap is left under the metrics
                    // when there is no alert.
                    Spacer(modifier = Modifier.height(10.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = tacticalDarkRed.copy(alpha = 0.35f),
                        border = borderStroke(tacticalRedAlert)
                    ) {
                        Row(
                            modifier = Modifier.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // The content description is null because the text beside the icon
                            // carries the message.
                            Icon(Icons.Default.BatteryAlert, null, tint = tacticalRedAlert, modifier = Modifier.size(16.dp))
                            Text(
                                text = "BATERÍA BAJA — conectá el cargador o avisá a la central.",
                                color = tacticalRedAlert,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
}

// ─── Módulo 1: Mapa real de la ronda ───────────────────────────────────────────
@Composable
fun LazyItemScope.RouteMapItem(
    gpsState: State<GpsLocationData>,
    operatorState: State<TacticalOperator>,
    checkpointsState: State<List<TacticalCheckpoint>>
) {
    // Mapa con la posición actual del guardia, el estado de la geocerca y los puntos de control.
    TacticalGoogleMapView(
        latitude = gpsOf(gpsState).latitude,
        longitude = gpsOf(gpsState).longitude,
        isAlertActive = operatorOf(operatorState).isGeofenceBreached,
        accessPoints = checkpointsOf(checkpointsState).map { Triple(it.name, it.lat, it.lng) },
        label = "Mapa de la ronda (GPS real)"
    )
}
