/*
 * Builds a stateless supervisor screen from the feature flags and bodycam state it is given, and
 * sends every change back through the view model. Each switch or chip passes updateFeatureFlag a
 * lambda that copies the current flags with one field replaced. The new value shows on screen only
 * after the caller recomposes with updated flags, because nothing here holds local state. There
 * are three cards: flag toggles built from FeatureFlagSwitchRow plus two command buttons,
 * threshold chips, and a device list built from DeviceStatusCard. Most actions also show a short
 * Toast through the context taken from the composition.
 */
package com.example.ui.components

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryStd
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.NetworkSignalStatus
import com.example.model.TacticalBodycamState
import com.example.model.TacticalFeatureFlags
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * Everything displayed comes from featureFlags and bodycamState, so this function can be
 * recomposed at any time without losing anything. User actions only call view-model methods and
 * never change the parameters directly. The modifier applies only to the outer Column, whose 14dp
 * spacing separates the three cards.
 */
@Composable
fun SupervisionDynamicConfigView(
    viewModel: TacticalSecurityViewModel,
    bodycamState: TacticalBodycamState,
    featureFlags: TacticalFeatureFlags,
    modifier: Modifier = Modifier
) {
    // The context is read once during composition because LocalContext.current is composable and
    // cannot be read inside the click lambdas below. Those lambdas capture this value and use it
    // for every Toast.
    val context = LocalContext.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ROW WITH DYNAMIC CONFIGURATION SWITCHES
        TacticalCard(
            title = "Panel de Control de Supervisor - Feature Flags Centralizados",
            badgeText = "CONTROL REMOTO SOC",
            accentColor = tacticalCyanAccent
        ) {
            // The switch rows, divider, spacer and command button row share a 10dp gap between
            // items.
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "Control centralizado de funciones críticas para unidades en terreno. Modifica el comportamiento de los dispositivos móviles sin reiniciar la aplicación:",
                    color = tacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )

                // 1. Camera Hardware Switch
                FeatureFlagSwitchRow(
                    title = "Cámara & Grabación de Evidencia Táctica",
                    description = "Activa o desactiva remotamente el acceso al hardware de cámara y grabación de video en todos los móviles.",
                    checked = featureFlags.isCameraHardwareEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isCameraHardwareEnabled = isChecked) }
                        val msg = if (isChecked) "📷 Cámara HABILITADA remotamente" else "🚫 Cámara DESACTIVADA por supervisión"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                )

                // 2. Gps Satellite Tracking Switch
                FeatureFlagSwitchRow(
                    title = "Telemetría & Rastreo Satelital GPS",
                    description = "Activa o suspende remotamente el rastreo y transmisión de coordenadas GPS en tiempo real hacia el SOC.",
                    checked = featureFlags.isGpsTrackingEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isGpsTrackingEnabled = isChecked) }
                        val msg = if (isChecked) "🛰️ Rastreo GPS ACTIVO para la flota" else "⚠️ Rastreo GPS PAUSADO remotamente"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                )

                // 3. Panic button Switch
                FeatureFlagSwitchRow(
                    title = "Sistema de Alertas de Pánico & SOS",
                    description = "Habilita o deshabilita los disparadores de pánico (útil durante calibración, mantenimiento o traslados confidenciales).",
                    checked = featureFlags.isPanicButtonEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isPanicButtonEnabled = isChecked) }
                        val msg = if (isChecked) "🚨 Alertas de Pánico HABILITADAS" else "🔒 Botones de Pánico DESACTIVADOS"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                )

                // Separates the device-wide hardware flags above from the bodycam-specific flags
                // below. It is purely visual and has no effect on flag state.
                Divider(thickness = 1.dp, color = tacticalCardBorder)

                // Bodycam Switches from TacticalFeatureFlags
                FeatureFlagSwitchRow(
                    title = "Módulo Bodycam Operativo (Motoristas)",
                    description = "Habilita la grabación y transmisión de procedimientos en motocicletas y patrullas.",
                    checked = featureFlags.isBodycamModuleEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isBodycamModuleEnabled = isChecked) }
                        Toast.makeText(context, if (isChecked) "Bodycam habilitada globalmente" else "Bodycam deshabilitada", Toast.LENGTH_SHORT).show()
                    }
                )

                // Writes only isBodycamStreamingEnabled. The view does not change this value when
                // the bodycam module flag above is switched off, so both fields are stored
                // independently.
                FeatureFlagSwitchRow(
                    title = "Streaming en Vivo a Supervisión (WebRTC)",
                    description = "Permite transmisión de video en tiempo real hacia el panel central SOC.",
                    checked = featureFlags.isBodycamStreamingEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isBodycamStreamingEnabled = isChecked) }
                        Toast.makeText(context, if (isChecked) "Streaming SOC activo" else "Streaming pausado (Sólo local)", Toast.LENGTH_SHORT).show()
                    }
                )

                // Unlike the rows above, this one and the audio row show no Toast. The only
                // feedback is the switch itself flipping after the flags recompose.
                FeatureFlagSwitchRow(
                    title = "Grabación en Alta Resolución (1080p FHD / 30fps)",
                    description = "Modo forense máximo (desactivar para optimizar almacenamiento y batería a 720p).",
                    checked = featureFlags.isHighRes1080pRecording,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isHighRes1080pRecording = isChecked) }
                    }
                )

                // Same copy-and-replace pattern as the other rows, touching only
                // isBodycamAudioCaptureEnabled.
                FeatureFlagSwitchRow(
                    title = "Registro de Audio AAC en Vivo",
                    description = "Captura de micrófono de chaleco/casco durante procedimientos.",
                    checked = featureFlags.isBodycamAudioCaptureEnabled,
                    onCheckedChange = { isChecked ->
                        viewModel.updateFeatureFlag { it.copy(isBodycamAudioCaptureEnabled = isChecked) }
                    }
                )

                // Adds 4dp to the column's 10dp spacing, so the command buttons sit 14dp below the
                // last switch row.
                Spacer(modifier = Modifier.height(4.dp))

                // Remote Command Actions
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The branch reads bodycamState.isProcedureActive as captured in the latest
                    // composition. The button colour and label use the same flag, so what the user
                    // sees matches the action taken. For example, when the flag is false the
                    // button is blue and shows the start label, and a click calls
                    // startBodycamProcedure. When the flag is true the button is red, and a click
                    // calls stopBodycamProcedure.
                    Button(
                        onClick = {
                            if (!bodycamState.isProcedureActive) {
                                // The Toast is shown right after the call and is not tied to any
                                // result from it, so it confirms that the command was sent, not
                                // that it succeeded.
                                viewModel.startBodycamProcedure()
                                Toast.makeText(context, "📡 COMANDO REMOTO ENVIADO: Bodycam activada en MOTO-01", Toast.LENGTH_SHORT).show()
                            } else {
                                viewModel.stopBodycamProcedure()
                                Toast.makeText(context, "📡 COMANDO REMOTO ENVIADO: Detención forzada de grabación", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(42.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (bodycamState.isProcedureActive) tacticalRedAlert else tacticalBluePrimary
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The label switches between the stop and start wording using the same
                        // flag as the onClick branch and the container colour.
                        Text(
                            text = if (bodycamState.isProcedureActive) "FORZAR DETENCIÓN MOTO-01" else "FORZAR BODYCAM MOTO-01",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    // Passes the negation of the current lock state, so each click flips it. For
                    // example, when isVestLockScreenActive is true the call is
                    // toggleVestLock(false) and the label reads the unlock text. The Toast message
                    // is the same in both directions.
                    OutlinedButton(
                        onClick = {
                            viewModel.toggleVestLock(!bodycamState.isVestLockScreenActive)
                            Toast.makeText(context, "Modo Chaleco Táctico conmutado remotamente", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(42.dp),
                        border = borderStroke(tacticalCyanAccent),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = tacticalCyanAccent),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The label describes the action the next click will take, not the current
                        // state: the unlock text appears while the lock is active.
                        Text(
                            text = if (bodycamState.isVestLockScreenActive) "DESBLOQUEAR PANTALLA" else "FORZAR MODO CHALECO",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        // ROW 2: ADJUST TACTICAL PARAMETERS (Heartbeat intervals, distance threshold)
        TacticalCard(
            title = "Parametrización de Umbrales de Alerta",
            badgeText = "PARÁMETROS",
            accentColor = tacticalGreenActive
        ) {
            // Holds three parameter blocks, each with a header row showing the current value and a
            // row of preset chips, separated by horizontal dividers.
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Parameter 1: Max convoy tether distance
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Distancia Máxima Atadura Convoy VIP:",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Shows the stored value exactly as it is. If the value matches none of
                        // the preset chips, for example 40, the text still reads "40 METROS" but
                        // no chip below is selected.
                        Text(
                            text = "${featureFlags.maxConvoyTetherThresholdMeters} METROS",
                            color = tacticalCyanAccent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The presets are fixed at 20, 35, 50 and 80 metres. A chip is selected
                        // only when the stored value equals its number. Clicking the chip that is
                        // already selected writes the same value again and shows the Toast again.
                        listOf(20, 35, 50, 80).forEach { dist ->
                            FilterChip(
                                selected = featureFlags.maxConvoyTetherThresholdMeters == dist,
                                onClick = {
                                    viewModel.updateFeatureFlag { it.copy(maxConvoyTetherThresholdMeters = dist) }
                                    Toast.makeText(context, "Umbral de convoy actualizado a ${dist}m", Toast.LENGTH_SHORT).show()
                                },
                                label = { Text(text = "${dist}m", fontSize = 10.sp) }
                            )
                        }
                    }
                }

                HorizontalDivider(color = tacticalCardBorder)

                // Parameter 2: Dead-Man's Switch Heartbeat Interval
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Tiempo Heartbeat Hombre Muerto (Dead-Man):",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Shown in amber to set it apart from the cyan distance value and the
                        // green GPS interval value.
                        Text(
                            text = "${featureFlags.deadManHeartbeatSeconds} SEG",
                            color = tacticalAmberWarning,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The presets run from 30 seconds to 300 seconds (five minutes). Selection
                        // and click behave as for the distance chips: equality marks the chip, and
                        // each click stores the value and shows a Toast.
                        listOf(30, 60, 120, 300).forEach { sec ->
                            FilterChip(
                                selected = featureFlags.deadManHeartbeatSeconds == sec,
                                onClick = {
                                    viewModel.updateFeatureFlag { it.copy(deadManHeartbeatSeconds = sec) }
                                    Toast.makeText(context, "Intervalo de hombre muerto: ${sec}s", Toast.LENGTH_SHORT).show()
                                },
                                label = { Text(text = "${sec}s", fontSize = 10.sp) }
                            )
                        }
                    }
                }

                HorizontalDivider(color = tacticalCardBorder)

                // Parameter 3: Gps frequency
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Frecuencia de Telemetría Satelital GPS:",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "${featureFlags.gpsReportingIntervalSeconds} SEG",
                            color = tacticalGreenActive,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The GPS interval presets are 5, 10, 15 and 30 seconds. Unlike the other
                        // two parameter rows, clicking a chip updates the flag without showing a
                        // Toast.
                        listOf(5, 10, 15, 30).forEach { sec ->
                            FilterChip(
                                selected = featureFlags.gpsReportingIntervalSeconds == sec,
                                onClick = {
                                    viewModel.updateFeatureFlag { it.copy(gpsReportingIntervalSeconds = sec) }
                                },
                                label = { Text(text = "${sec}s", fontSize = 10.sp) }
                            )
                        }
                    }
                }
            }
        }

        // ROW 3: LISTA DE TODOS LOS MÓVILES CON COBERTURA, BATERÍA Y BODYCAM ACTIVA
        TacticalCard(
            title = "Estado Integral de Dispositivos en Terreno",
            accentColor = tacticalCyanAccent,
            badgeText = "4 DISPOSITIVOS ACTIVOS"
        ) {
            // The "4 DISPOSITIVOS ACTIVOS" badge is a literal and is not computed, so adding or
            // removing a DeviceStatusCard below means editing it by hand. Only the first card
            // reads bodycamState. Its online dot and coverage text both come from whether
            // networkStatus equals OFFLINE_SIN_COBERTURA, and its bodycam text and highlight come
            // from isProcedureActive. The other three cards use fixed values and never change.
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "Monitoreo simultáneo de batería, cobertura de datos, estado de bodycam y canal VHF asignado:",
                    color = tacticalTextMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )

                // Card 1: Moto-patrulla 01
                DeviceStatusCard(
                    unitId = "MOTO-PATRULLA-01",
                    operatorName = "Sgt. Andrés Ruiz (Motorista)",
                    batteryLevel = 88,
                    isOnline = bodycamState.networkStatus != NetworkSignalStatus.OFFLINE_SIN_COBERTURA,
                    coverage = if (bodycamState.networkStatus == NetworkSignalStatus.OFFLINE_SIN_COBERTURA) "OFFLINE (BUFFER)" else "5G TÁCTICO (-68 dBm)",
                    isCharging = true,
                    bodycam = if (bodycamState.isProcedureActive) "REC 1080p (WebRTC SOC)" else "STANDBY / LISTO",
                    isBodycamActive = bodycamState.isProcedureActive,
                    channel = "CH-04 VIP (156.800 MHz)"
                )

                // Card 2: Cápsula VIP Convoy Bravo-1
                DeviceStatusCard(
                    unitId = "CÁPSULA-VIP-CONVOY",
                    operatorName = "Escolta Bravo-1 (Jefe Convoy)",
                    batteryLevel = 100,
                    isOnline = true,
                    coverage = "4G LTE (-78 dBm)",
                    isCharging = true,
                    bodycam = "STANDBY",
                    isBodycamActive = false,
                    channel = "CH-04 VIP (156.800 MHz)"
                )

                // Card 3: Garita Acceso Norte
                DeviceStatusCard(
                    unitId = "GARITA-ACCESO-NORTE",
                    operatorName = "Guardia Pablo Soto",
                    batteryLevel = 100,
                    isOnline = true,
                    coverage = "FIBRA ÓPTICA LAN",
                    isCharging = true,
                    bodycam = "CCTV FIJO ACTIVO",
                    isBodycamActive = true,
                    channel = "CH-01 ACCESOS (156.050 MHz)"
                )

                // Card 4: Rondín Perimetral a pie
                DeviceStatusCard(
                    unitId = "RONDÍN-LOS-ALAMOS",
                    operatorName = "Oficial R. Vargas (Ronda a pie)",
                    batteryLevel = 64,
                    isOnline = true,
                    coverage = "4G LTE (-85 dBm)",
                    isCharging = false,
                    bodycam = "DESHABILITADO",
                    isBodycamActive = false,
                    channel = "CH-02 PERÍMETRO (156.300 MHz)"
                )
            }
        }
    }
}

/**
 * A stateless toggle row. The Switch shows the checked value passed in and hands every toggle
 * straight to onCheckedChange. The switch therefore moves only when the caller passes a new
 * checked value on the next recomposition.
 */
@Composable
private fun FeatureFlagSwitchRow(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The border turns cyan at 40% alpha while the flag is on and uses the normal card border
    // while it is off, so enabled rows stand out even without looking at the switch.
    Surface(
        color = tacticalCardElevated,
        shape = RoundedCornerShape(8.dp),
        border = borderStroke(if (checked) tacticalCyanAccent.copy(0.4f) else tacticalCardBorder),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left over after the Switch is
            // measured, so long titles wrap instead of pushing the Switch off the row. The 8dp end
            // padding keeps the text from touching the Switch.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                // The 12sp line height on 9sp text leaves room between wrapped lines of the longer
                // descriptions.
                Text(
                    text = description,
                    color = tacticalTextMuted,
                    fontSize = 9.sp,
                    lineHeight = 12.sp
                )
            }

            // Cyan track and white thumb when on, muted thumb on the border-coloured track when
            // off, matching the row border colours chosen above.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = tacticalCyanAccent,
                    uncheckedThumbColor = tacticalTextMuted,
                    uncheckedTrackColor = tacticalCardBorder
                )
            )
        }
    }
}

/**
 * A display-only card that holds no state of its own. Call sites pass every argument by name, so
 * the parameter order here does not need to match them. The isOnline and isBodycamActive flags
 * choose colours only, while the coverage and bodycam strings are shown exactly as given.
 */
@Composable
private fun DeviceStatusCard(
    unitId: String,
    operatorName: String,
    batteryLevel: Int,
    isCharging: Boolean,
    coverage: String,
    isOnline: Boolean,
    bodycam: String,
    isBodycamActive: Boolean,
    channel: String
) {
    // The border is highlighted with the same 40% cyan used by the switch rows, but only when
    // isBodycamActive is true, regardless of whether the device is online.
    Surface(
        color = tacticalCardElevated,
        shape = RoundedCornerShape(8.dp),
        border = borderStroke(if (isBodycamActive) tacticalCyanAccent.copy(0.4f) else tacticalCardBorder),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Header Row: Identifier, status dot, battery
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // An 8dp dot clipped to a circle: green when isOnline is true, red otherwise.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (isOnline) tacticalGreenActive else tacticalRedAlert)
                    )
                    Text(
                        text = unitId,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                }

                // Battery Status
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The icon shape depends only on isCharging, while the tint depends only on
                    // battery level. The threshold is strict: 41 or more is green, and 40 or less
                    // is amber. contentDescription is null, so accessibility services skip the
                    // icon and rely on the percentage text next to it.
                    Icon(
                        imageVector = if (isCharging) Icons.Filled.BatteryChargingFull else Icons.Filled.BatteryStd,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (batteryLevel > 40) tacticalGreenActive else tacticalAmberWarning
                    )
                    // Uses the same strict greater-than-40 threshold as the icon tint, so the two
                    // always share a colour. The level is printed without clamping, so a value
                    // above 100 or below 0 would be displayed as given.
                    Text(
                        text = "$batteryLevel%",
                        color = if (batteryLevel > 40) tacticalGreenActive else tacticalAmberWarning,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // Officer / Unit label
            Text(
                text = "Operador: $operatorName",
                color = tacticalTextSecondary,
                fontSize = 10.sp
            )

            // Parameters Grid: Coverage, Bodycam streaming, active radio channel
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The coverage text is coloured by isOnline, not by its content, so the caller
                // must keep the string and the flag consistent. The first card does this by
                // deriving both from the same networkStatus check.
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "COBERTURA:",
                        color = tacticalTextMuted,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Text(
                        text = coverage,
                        color = if (isOnline) tacticalGreenActive else tacticalRedAlert,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "BODYCAM / VIDEO:",
                        color = tacticalTextMuted,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    // Cyan when isBodycamActive is true and secondary grey otherwise. Only the
                    // flag decides this, so a label such as a fixed CCTV status can still be
                    // highlighted if the flag says so.
                    Text(
                        text = bodycam,
                        color = if (isBodycamActive) tacticalCyanAccent else tacticalTextSecondary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "CANAL RADIO:",
                        color = tacticalTextMuted,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    // The radio channel text is always amber and is not affected by online or
                    // bodycam state.
                    Text(
                        text = channel,
                        color = tacticalAmberWarning,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
