/*
 * Builds the patrol screen as one scrolling list fed by flows collected from
 * TacticalSecurityViewModel, plus three dialogs: marking a checkpoint, adding one at the current
 * position, and editing the guard's identity, PINs and license key. Module1PatrolScreen collects
 * every flow into State holders, works out the GPS banner text and color once, and hands the
 * holders to addPatrolItems, which lays out the list items. Each dialog's visibility lives in a
 * remembered Boolean state. List buttons set these flags to true and dialog buttons set them back
 * to false. Changes are written through view model calls and LicenciaCountry, whose verificar is
 * launched in a coroutine.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CampoConfig
import com.example.data.sync.LicenciaCountry
import com.example.model.PatrolLog
import com.example.model.SyncStatus
import com.example.model.TacticalCheckpoint
import com.example.model.TacticalOperator
import com.example.service.GpsLocationData
import com.example.ui.components.TacticalCard
import com.example.ui.components.TacticalGoogleMapView
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalBluePrimary
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkRed
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalOrangePremium
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun Module1PatrolScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // collectAsState turns each view model flow into a State. The holders themselves, not their
    // values, are passed down, so each list item reads the current value when it composes.
    val operator = viewModel.operator.collectAsState()
    val patrolLogs = viewModel.patrolLogs.collectAsState()
    val checkpoints = viewModel.availableCheckpoints.collectAsState()
    val gpsLocation = viewModel.gpsLocationData.collectAsState()
    val deadManSeconds = viewModel.deadManSecondsRemaining.collectAsState()
    val deadManWarning = viewModel.isDeadManWarning.collectAsState()
    val batteryLevel = viewModel.telemetryBatteryLevel.collectAsState()
    val isCriticalBattery = viewModel.isCriticalBatteryState.collectAsState()

    // Dialog states
    val showMarkPointDialog = remember { mutableStateOf(false) }
    // The mark-point and add-point flags start closed. Only PatrolPointButtons sets them to true.
    val showAddPointDialog = remember { mutableStateOf(false) }
    // The name dialog opens on its own while no guard name is set
    val showNameDialog = remember { mutableStateOf(viewModel.nombreGuardia.isBlank()) }

    // GPS banner: a fix is accepted only when locked, not mocked and within 35 m
    val gps = gpsLocation.value
    // gpsOk needs all three checks to pass. The 35 m limit is inclusive, so a reported accuracy of
    // 35.0 passes while 35.4 fails.
    val gpsOk = gps.isGpsLocked && !gps.isMock && gps.accuracyMeters <= 35f
    // The branches are tested in order, so a mocked position reports as fake even when it is
    // locked and precise. Example: locked, not mocked, accuracy 35.4 gives GPS IMPRECISO (35 m),
    // because toInt truncates the shown number while the comparison uses the full float.
    val statusText = when {
        gps.isMock -> "GPS FALSO DETECTADO"
        !gps.isGpsLocked -> "BUSCANDO GPS…"
        gps.accuracyMeters > 35f -> "GPS IMPRECISO (${gps.accuracyMeters.toInt()} m)"
        else -> "GPS OK (±${gps.accuracyMeters.toInt()} m)"
    }
    // Red is used only for a mocked position and green only when gpsOk holds. Amber covers the
    // rest, which includes both no lock and poor accuracy.
    val statusColor = when {
        gps.isMock -> tacticalRedAlert
        gpsOk -> tacticalGreenActive
        else -> tacticalAmberWarning
    }

    // Items are spaced 14 dp apart. They are added by addPatrolItems, which receives this
    // LazyListScope as its last argument.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The State holders are passed rather than their values, so each read happens inside the
        // item that uses it.
        addPatrolItems(statusText, statusColor, operator, showNameDialog, batteryLevel, isCriticalBattery, gpsLocation, checkpoints, showMarkPointDialog, showAddPointDialog, deadManWarning, deadManSeconds, viewModel, patrolLogs, this)
    }

    // 1. Mark point dialog
    if (showMarkPointDialog.value) {
        // This dialog offers only a Cerrar button. A checkpoint is chosen by tapping its row in
        // checkpointPickerContent, which closes the dialog itself when registration succeeds.
        AlertDialog(
            onDismissRequest = { showMarkPointDialog.value = false },
            confirmButton = { CloseButton(showMarkPointDialog) },
            title = { Text("Marcar punto de control", color = Color.White, fontWeight = FontWeight.Bold) },
            text = { checkpointPickerContent(checkpoints, viewModel, gpsLocation, showMarkPointDialog) },
            containerColor = tacticalCardSurface
        )
    }

    // 2. Add point dialog
    if (showAddPointDialog.value) {
        // Both fields are remembered inside the if block, so they are discarded when the dialog
        // closes and start over on the next opening. observation starts empty and objective is
        // seeded from viewModel.objetivoGuardia.
        val observation = remember { mutableStateOf("") }
        val objective = remember { mutableStateOf(viewModel.objetivoGuardia) }
        // observation feeds the Nombre del punto field and objective feeds the Sector field of
        // InstructionsSection. AddPointButton passes them to agregarPuntoAqui in that order.
        AlertDialog(
            onDismissRequest = { showAddPointDialog.value = false },
            confirmButton = { AddPointButton(viewModel, observation, objective, showAddPointDialog) },
            dismissButton = { CloseButton(showAddPointDialog) },
            title = { Text("Agregar punto aquí", color = Color.White, fontWeight = FontWeight.Bold) },
            text = { InstructionsSection(statusText, observation, objective) },
            containerColor = tacticalCardSurface
        )
    }

    // 3. Guard name dialog
    if (showNameDialog.value) {
        // These fields are reseeded from the view model each time the dialog opens. The two PIN
        // fields always start empty and error starts as null.
        val name = remember { mutableStateOf(viewModel.nombreGuardia) }
        val legajo = remember { mutableStateOf(viewModel.legajoGuardia) }
        val objective = remember { mutableStateOf(viewModel.objetivoGuardia) }
        val codigo = remember { mutableStateOf("") }
        val codigoConfirm = remember { mutableStateOf("") }
        val error = remember { mutableStateOf<String?>(null) }
        // clave starts from LicenciaCountry.clave. confirmPatrol compares the trimmed field
        // against that stored key to decide whether to save and check it.
        val clave = remember { mutableStateOf(LicenciaCountry.clave) }
        val showClave = remember { mutableStateOf(false) }
        // ConfirmPatrolButton launches LicenciaCountry.verificar in this scope, which is
        // remembered inside the dialog block.
        val coroutineScope = rememberCoroutineScope()
        // GUARDAR runs confirmPatrol, which closes the dialog only when everything is accepted.
        // Cancelar and taps outside the dialog close it without saving anything typed.
        AlertDialog(
            onDismissRequest = { showNameDialog.value = false },
            confirmButton = { ConfirmPatrolButton(clave, objective, viewModel, coroutineScope, codigo, codigoConfirm, error, name, legajo, showNameDialog) { Text("GUARDAR") } },
            dismissButton = { DismissTextButton(showNameDialog) },
            title = { Text("Datos del guardia", color = Color.White, fontWeight = FontWeight.Bold) },
            text = { PatrolFields(viewModel, name, legajo, objective, codigo, codigoConfirm, error, showNameDialog, clave, showClave) },
            containerColor = tacticalCardSurface
        )
    }
}

// State readers for the parts below
private fun patrolLogsOf(state: State<List<PatrolLog>>): List<PatrolLog> = state.value
/**
 * Each reader returns the holder's current value. Calling one inside a composable makes that
 * composable observe the state.
 */
private fun operatorOf(state: State<TacticalOperator>): TacticalOperator = state.value
private fun checkpointsOf(state: State<List<TacticalCheckpoint>>): List<TacticalCheckpoint> = state.value
private fun gpsOf(state: State<GpsLocationData>): GpsLocationData = state.value
private fun batteryLevelOf(state: State<Int>): Int = state.value
private fun batteryAlertOf(state: State<Boolean>): Boolean = state.value
/**
 * The setters write straight to the shared flag that Module1PatrolScreen reads to show the
 * matching dialog.
 */
private fun setCheckpointDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isCheckpointDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun isAddPointDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setAddPointDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isNameDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setNameDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Static monospace header that addPatrolItems places as the first list item.
 */
@Composable
private fun LazyItemScope.patrolHeaderItem() {
    Text(
        text = "MÓDULO 1: PATRULLAS Y RONDINES",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * Adds the list items in a fixed order: header, guard and position card, route map while locked,
 * the two point buttons, the dead-man card, the history header, then one card per log. gpsState is
 * read while the list is being built, so the map item is added or dropped as the lock changes.
 */
internal fun addPatrolItems(
    gpsStatusText: String,
    gpsStatusColor: Color,
    operatorState: State<TacticalOperator>,
    nameDialogState: MutableState<Boolean>,
    batteryLevelState: State<Int>,
    batteryAlertState: State<Boolean>,
    gpsState: State<GpsLocationData>,
    checkpointsState: State<List<TacticalCheckpoint>>,
    markPointDialogState: MutableState<Boolean>,
    addPointDialogState: MutableState<Boolean>,
    deadManWarningState: State<Boolean>,
    deadManSecondsState: State<Int>,
    viewModel: TacticalSecurityViewModel,
    logsState: State<List<PatrolLog>>,
    scope: LazyListScope
) {
    scope.item {
        patrolHeaderItem()
    }

    scope.item {
        // The card subtitle repeats the GPS banner text computed in Module1PatrolScreen.
        TacticalCard(
            title = "Guardia y posición",
            subtitle = gpsStatusText,
            accentColor = gpsStatusColor
        ) {
            // gpsStatusColor is passed to both the card and its body, so the two share one
            // accent color.
            PatrolStatusContent(operatorState, nameDialogState, gpsStatusColor, batteryLevelState, batteryAlertState, gpsState, checkpointsState)
        }
    }

    // The GPS status item is only listed while the GPS fix is locked
    if (gpsOf(gpsState).isGpsLocked) {
        // The map needs a real position, so it is left out until isGpsLocked is true. A locked
        // position that is mocked or imprecise still shows it.
        scope.item {
            RouteMapItem(gpsState, operatorState, checkpointsState)
        }
    }

    scope.item {
        PatrolPointButtons(markPointDialogState, addPointDialogState)
    }

    scope.item {
        // Values are unwrapped inside the item lambda, so a new countdown value recomposes only
        // this item.
        DeadManCard(deadManWarningState.value, deadManSecondsState.value, viewModel)
    }

    scope.item {
        // The header counts logs from the same holder that the cards below are built from.
        patrolHistoryHeader(logsState)
    }

    // Each log gets its own PatrolLogItem, placed after the log item. An empty log list adds no
    // cards.
    scope.items(patrolLogsOf(logsState)) { log ->
        PatrolLogItem(log = log)
    }
}

// Body of the patrol status card and the route map item.

// ── Identidad del guardia ─────────────────────────────────────────────────────

@Composable
private fun ColumnScope.PatrolStatusContent(
    operatorState: State<TacticalOperator>,
    nameDialogState: MutableState<Boolean>,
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
                    // The weight lets the name column take the width left over after the EDITAR
                    // button.
                    Column(modifier = Modifier.weight(1f)) {
                        // The name is replaced by Sin identificar only when both userId and
                        // fullName hold their placeholder values. If only one matches, fullName is
                        // shown as it is.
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
                        // Builds a subtitle from up to two parts, and each part is dropped when it
                        // is blank or a placeholder. Example: userId 123 with a blank perimeter
                        // gives Legajo 123. When both parts are dropped the string is empty, and
                        // the fallback prompt below is shown instead.
                        val detalle = listOfNotNull(
                            operatorOf(operatorState).userId.takeIf { it.isNotBlank() && it != "SIN-LEGAJO" }?.let { "Legajo $it" },
                            operatorOf(operatorState).assignedPerimeter.takeIf { it.isNotBlank() && it != "Sin objetivo asignado" }
                        ).joinToString(" · ")
                        Text(
                            text = detalle.ifBlank { "Cargá tus datos para que la central sepa quién sos" },
                            color = tacticalTextSecondary,
                            fontSize = 12.sp
                        )
                    }

                    // EDITAR reopens the guard dialog by setting the same flag that
                    // Module1PatrolScreen watches.
                    TextButton(onClick = { setNameDialogOpen(nameDialogState, true) }) {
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
                    // The alert flag picks both the icon and the value color. The percentage is
                    // shown from batteryLevel unchanged.
                    InfoPill(
                        icon = if (batteryAlertOf(batteryAlertState)) Icons.Default.BatteryAlert else Icons.Default.BatteryChargingFull,
                        label = "BATERÍA",
                        value = "${batteryLevelOf(batteryLevelState)}%",
                        valueColor = if (batteryAlertOf(batteryAlertState)) tacticalRedAlert else tacticalGreenActive
                    )
                    // Coordinates are shown with five decimals only while locked. String.format
                    // uses the default locale, so the decimal separator follows the device
                    // language. The value takes the GPS banner color.
                    InfoPill(
                        icon = Icons.Default.GpsFixed,
                        label = "GPS",
                        value = if (gpsOf(gpsState).isGpsLocked) "${String.format("%.5f", gpsOf(gpsState).latitude)}, ${String.format("%.5f", gpsOf(gpsState).longitude)}" else "sin señal",
                        valueColor = gpsColor
                    )
                    // Counts the available checkpoints, whether or not any of them has been
                    // marked.
                    InfoPill(
                        icon = Icons.Default.Place,
                        label = "PUNTOS",
                        value = "${checkpointsOf(checkpointsState).size}"
                    )
                }

                // ── Aviso solo si la batería está en alerta ──
                if (batteryAlertOf(batteryAlertState)) {
                    // The warning strip and its 10 dp spacer appear only while the battery alert
                    // flag is true.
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

// Historial breve de patrullaje
@Composable
private fun LazyItemScope.patrolHistoryHeader(patrolLogsState: State<List<PatrolLog>>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "HISTORIAL CRIPTOGRÁFICO DE PUNTOS",
            color = tacticalCyanAccent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        // Counts every log in the list, whether synced or not.
        Text(
            text = "${patrolLogsOf(patrolLogsState).size} REGISTROS",
            color = tacticalTextMuted,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * Closes the mark-point dialog through the shared setter.
 */
private fun closeCheckpointDialog(dialogState: MutableState<Boolean>) {
    setCheckpointDialogOpen(dialogState, false)
}

@Composable
private fun checkpointPickerContent(
    checkpointsState: State<List<TacticalCheckpoint>>,
    model: TacticalSecurityViewModel,
    gpsState: State<GpsLocationData>,
    dialogState: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Instrucciones simples
        Text(
            text = "Tocá el punto donde estás parado. Se verifica con el GPS: tenés que estar a menos de 40 m.",
            color = tacticalTextSecondary,
            fontSize = 12.sp
        )

        // With no checkpoints the help text is shown and the loop below adds no rows.
        if (checkpointsOf(checkpointsState).isEmpty()) {
            // Mensaje simple: no hay puntos cargados todavía.
            Text(
                text = "No hay puntos cargados en este equipo. El supervisor tiene que " +
                    "recorrer el objetivo y usar \"Agregar punto aquí\" en cada lugar.",
                color = tacticalAmberWarning,
                fontSize = 12.sp
            )
        }

        // Rows follow the order of the available checkpoints list. The current position is read
        // again for each row.
        checkpointsOf(checkpointsState).forEach { checkpoint ->
            val currentLoc = gpsOf(gpsState)
            // Distance is computed only while locked; otherwise it stays null and the row shows a
            // dash. The result of CampoConfig.distanciaMetros is truncated to whole meters before
            // the radius check.
            val distanceMeters = if (currentLoc.isGpsLocked) {
                CampoConfig.distanciaMetros(currentLoc.latitude, currentLoc.longitude, checkpoint.lat, checkpoint.lng).toInt()
            } else null

            // El radio admitido suma la precisión informada por el GPS.
            val isWithinRadius = distanceMeters != null && distanceMeters <= (currentLoc.accuracyMeters + 40f)

            // Every row can be tapped, whatever its distance. isWithinRadius only chooses the
            // border color, and whether the mark is accepted is left to registerCheckpoint.
            // Example: 52 m away with 15 m reported accuracy gives 52 <= 55, so the border turns
            // green.
            Surface(
                onClick = {
                    registerCheckpointFromPicker(model, checkpoint, dialogState)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = tacticalCardElevated,
                border = borderStroke(if (isWithinRadius) tacticalGreenActive else tacticalCardBorder)
            ) {
                // distanceMeters is passed as CheckpointRow's nextNumber, and isWithinRadius as
                // isActive.
                CheckpointRow(distanceMeters, isWithinRadius, model, checkpoint)
            }
        }
    }
}

/**
 * The Boolean from registerCheckpoint decides whether the picker stays open. A rejected mark
 * leaves the list on screen for another try.
 */
private fun registerCheckpointFromPicker(model: TacticalSecurityViewModel, checkpoint: TacticalCheckpoint, dialogState: MutableState<Boolean>) {
    val ok = model.registerCheckpoint(checkpoint, "GPS")
    // Solo se cierra el diálogo si el registro fue aceptado.
    if (ok) {
        setCheckpointDialogOpen(dialogState, false)
    }
}

/**
 * Shows the point's name and sector on the left, then the distance and a delete button. nextNumber
 * holds the distance in meters: 52 shows 52 m and null shows an em dash. isActive turns the
 * distance green.
 */
@Composable
fun CheckpointRow(
    nextNumber: Int?,
    isActive: Boolean,
    viewModel: TacticalSecurityViewModel,
    point: TacticalCheckpoint
) {
    Row(
        modifier = Modifier
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
           modifier = Modifier.weight(1f),
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start
        ) {
            Text(point.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(point.sector, color = TacticalTextMuted, fontSize = 11.sp)
        }

        // Distance in meters, or a dash when unknown
        val controlNumText = nextNumber?.let { "$it m" } ?: "\u2014"
        
        val textColor = if (isActive) TacticalGreenActive else TacticalTextSecondary
        Text(controlNumText, color = textColor, fontSize = 12.sp, fontFamily = FontFamily.Monospace)

        // Removes this checkpoint
        IconButton(onClick = {
            viewModel.eliminarPunto(point.code)
        }) {
            // Tapping the icon calls eliminarPunto with the point's code. The click is taken by
            // the icon button, not by the row's surface, so it does not also register the
            // checkpoint.
            Icon(Icons.Default.Delete, contentDescription = "Eliminar punto", tint = TacticalTextMuted)
        }
    }
}

/**
 * Close action shared by the mark-point and add-point dialogs. It only clears the flag it is
 * given.
 */
@Composable
fun CloseButton(showDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        showDialog.value = false
    }) {
        Text("Cerrar", color = TacticalTextSecondary)
    }
}

/**
 * Clears the given flag, the same write that CloseButton makes on click.
 */
fun dismissAddPointDialog(showAddDialog: MutableState<Boolean>) {
    showAddDialog.value = false
}

/**
 * Instructions and input fields for adding a checkpoint at the current GPS position.
 */
@Composable
fun InstructionsSection(currentGpsText: String, codeState: MutableState<String>, nameState: MutableState<String>) {
    // The GPS banner text is included in the hint so the user sees the position quality before
    // saving. codeState feeds the Nombre del punto field and nameState feeds the Sector field.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
       horizontalAlignment = Alignment.Start
    ) {
        Text("Parate exactamente en el lugar del punto. Se guarda la posición actual del GPS ($currentGpsText).", color = TacticalTextSecondary, fontSize = 12.sp)
        
        OutlinedTextField(
            value = codeState.value, onValueChange = { codeState.value = it }, label = { Text("Nombre del punto") }, singleLine = true
        )
        OutlinedTextField(
            value = nameState.value, onValueChange = { nameState.value = it }, label = { Text("Sector") }, singleLine = true
        )
    }
}

/**
 * agregarPuntoAqui receives code then name, which in Module1PatrolScreen are the observation and
 * objective fields. A false result keeps the dialog and its text open for another attempt.
 */
@Composable
fun AddPointButton(viewModel: TacticalSecurityViewModel, code: MutableState<String>, name: MutableState<String>, showDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        // Close the dialog only when the checkpoint was added
        if (viewModel.agregarPuntoAqui(code.value, name.value)) {
            showDialog.value = false
        }
    }) {
        Text("GUARDAR PUNTO", color = TacticalGreenActive, fontWeight = FontWeight.Bold)
    }
}

/**
 * Cancel action for the guard dialog. It only clears the flag, so nothing typed is saved and the
 * fields are rebuilt from the view model on the next opening.
 */
@Composable
fun DismissTextButton(open: MutableState<Boolean>) {
    TextButton(onClick = { open.value = false }) {
        Text("Cancelar", color = tacticalTextSecondary)
    }
}

/**
 * Form body of the guard dialog. In Module1PatrolScreen, firstText, secondText and thirdText are
 * name, legajo and objective, and pinText and confirmPinText are the two PIN fields. warningText
 * is the message from confirmPatrol and sheetOpen is the dialog flag. coercionText and
 * coercionVisible hold the license key field and whether it is shown.
 */
@Composable
fun PatrolFields(
    model: TacticalSecurityViewModel,
    firstText: MutableState<String>,
    secondText: MutableState<String>,
    thirdText: MutableState<String>,
    pinText: MutableState<String>,
    confirmPinText: MutableState<String>,
    warningText: MutableState<String?>,
    sheetOpen: MutableState<Boolean>,
    coercionText: MutableState<String>,
    coercionVisible: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Así te identifica la central en cada ronda, alerta o novedad.",
            color = tacticalTextSecondary,
            fontSize = 12.sp
        )
        // The following three fields store text exactly as typed.
        OutlinedTextField(
            value = firstText.value,
            onValueChange = { firstText.value = it },
            label = { Text("Nombre y apellido") },
            singleLine = true
        )
        OutlinedTextField(
            value = secondText.value,
            onValueChange = { secondText.value = it },
            label = { Text("Legajo") },
            singleLine = true
        )
        OutlinedTextField(
            value = thirdText.value,
            onValueChange = { thirdText.value = it },
            label = { Text("Objetivo") },
            singleLine = true
        )

        // model.pinesConfigurados picks the hint text. Once PINs exist, leaving both fields empty
        // is presented as keeping them.
        Text(
            text = if (model.pinesConfigurados)
                "PIN ya configurados. Completá solo si querés cambiarlos."
            else
                "Configurá tus PIN (mínimo 4 números). El de coacción desarma en pantalla y avisa en silencio al panel.",
            color = tacticalTextSecondary,
            fontSize = 11.sp
        )
        // PIN fields keep only digits, at most 8
        OutlinedTextField(
            value = pinText.value,
            onValueChange = { nuevo -> pinText.value = nuevo.filter { it.isDigit() }.take(8) },
            label = { Text("Nuevo PIN (4 a 8 dígitos)") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        // Uses the same digits-only, max-8 filter as the PIN field above. For example, pasting
        // "12-34 56789" yields "12345678".
        OutlinedTextField(
            value = confirmPinText.value,
            onValueChange = { nuevo -> confirmPinText.value = nuevo.filter { it.isDigit() }.take(8) },
            label = { Text("PIN de coacción (4 a 8 dígitos)") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )

        // warningText is set by confirmPatrol from guardarPines, and null hides this line. The
        // text stays shown until the next GUARDAR press replaces it.
        warningText.value?.let {
            Text(
                text = it,
                color = tacticalAmberWarning,
                fontSize = 11.sp
            )
        }

        // ACTIVAR closes the guard dialog before calling LicenciaCountry.abrirActivacion. Because
        // the form values are remembered inside the dialog block, anything typed here is dropped
        // without being saved.
        Button(
            onClick = {
                sheetOpen.value = false
                LicenciaCountry.abrirActivacion()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label changes to ACTIVAR CON OTRO CÓDIGO once the license key field holds
            // non-blank text.
            ActivateButtonLabel(coercionText)
        }
        // The license key field stays hidden until this toggle flips coercionVisible.
        AdvancedToggleButton(coercionVisible)
        if (coercionVisible.value) {
            // The key field removes every whitespace character and then keeps at most 8
            // characters. Example: pasting " AB 12 CD 34 EF " stores AB12CD34.
            OutlinedTextField(
                value = coercionText.value,
                onValueChange = { coercionText.value = it.filter { ch -> !ch.isWhitespace() }.take(8) },
                label = { Text("Clave de licencia") },
                singleLine = true
            )
        }
        Text(
            text = "Si la licencia se suspende, el pánico y la coacción igual llegan al panel.",
            color = tacticalTextSecondary,
            fontSize = 11.sp
        )
    }
}

/**
 * Flips the flag, so each tap switches between showing and hiding the advanced field.
 */
private fun toggleAdvancedVisibility(showAdvancedState: MutableState<Boolean>) {
    showAdvancedState.value = !showAdvancedState.value
}

/**
 * Stores the text unchanged, without the filtering that the PIN and key fields apply.
 */
private fun onCodeChanged(codeState: MutableState<String>, code: String) {
    codeState.value = code
}

// Confirmar y guardar pines, clave de licencia e identidad; cierra el diálogo si todo es válido.
private fun confirmPatrol(
    licenseCodeState: MutableState<String>,
    objectiveState: MutableState<String>,
    model: TacticalSecurityViewModel,
    scope: CoroutineScope,
    pinState: MutableState<String>,
    confirmPinState: MutableState<String>,
    resultState: MutableState<String?>,
    identityNameState: MutableState<String>,
    callsignState: MutableState<String>,
    pinDialogOpenState: MutableState<Boolean>
) {
    // PINs are handled first, whatever the name holds. guardarPines returns a String? that is
    // stored in resultState, where PatrolFields shows it, and only a null result lets the save
    // continue.
    val pinOk = model.guardarPines(pinState.value, confirmPinState.value)
    resultState.value = pinOk
    // A blank name stops here silently: no identity or key is saved, the dialog stays open, and
    // resultState stays null, so no warning appears.
    if (identityNameState.value.isNotBlank() && resultState.value == null) {
        // The trimmed key is compared with the stored one, so an unchanged key starts no save and
        // no check. When the key differs, the field value is what is passed to guardarClave.
        val claveNueva = licenseCodeState.value.trim()
        if (claveNueva != LicenciaCountry.clave) {
            LicenciaCountry.guardarClave(licenseCodeState.value)
            // verificar is launched in the given scope rather than run inside the click handler.
            scope.launch {
                com.example.data.sync.LicenciaCountry.verificar()
            }
        }
        // This is computed before guardarIdentidad so that the comparison uses the objective held
        // before this save. Trimming means edits that only add whitespace count as no change.
        val objetivoCambio = objectiveState.value.trim() != model.objetivoGuardia.trim()
        // Name, legajo and objective are saved exactly as typed, without trimming.
        model.guardarIdentidad(identityNameState.value, callsignState.value, objectiveState.value)
        // A changed objective launches its own verificar, so changing both the key and the
        // objective launches two checks.
        if (objetivoCambio) {
            scope.launch {
                com.example.data.sync.LicenciaCountry.verificar()
            }
        }
        // The dialog closes only on this path. Any stop above leaves it open with the typed values
        // still in place.
        pinDialogOpenState.value = false
    }
}

/**
 * The click lambda is remembered with model and scope as keys. It reads the state holders' values
 * only when pressed, and Module1PatrolScreen remembers those holders, so the cached lambda still
 * sees the latest field text.
 */
@Composable
private fun ConfirmPatrolButton(
    licenseCodeState: MutableState<String>,
    objectiveState: MutableState<String>,
    model: TacticalSecurityViewModel,
    scope: CoroutineScope,
    pinState: MutableState<String>,
    confirmPinState: MutableState<String>,
    resultState: MutableState<String?>,
    identityNameState: MutableState<String>,
    callsignState: MutableState<String>,
    pinDialogOpenState: MutableState<Boolean>,
    label: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = remember(model, scope) {
            {
                confirmPatrol(
                    licenseCodeState, objectiveState, model, scope, pinState, confirmPinState,
                    resultState, identityNameState, callsignState, pinDialogOpenState
                )
            }
        },
        content = label,
    )
}

/**
 * Remembers a close lambda with no keys, so it keeps writing to the holder it first received.
 */
@Composable
private fun DismissPatrolButton(pinDialogOpenState: MutableState<Boolean>, label: @Composable RowScope.() -> Unit) {
    TextButton(
        onClick = remember { { pinDialogOpenState.value = false } },
        content = label,
    )
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.ActivateButtonLabel(codeState: MutableState<String>) {
    Text(
        text = if (codeState.value.isBlank()) "ACTIVAR CON CÓDIGO" else "ACTIVAR CON OTRO CÓDIGO",
        fontSize = 12.sp,
    )
}

@Composable
private fun AdvancedToggleButton(showAdvancedState: MutableState<Boolean>) {
    TextButton(onClick = { toggleAdvancedVisibility(showAdvancedState) }) {
        AdvancedLabel(showAdvancedState)
    }
}

/**
 * The label follows the toggle: it reads Ocultar avanzado while the key field is shown.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.AdvancedLabel(showAdvancedState: MutableState<Boolean>) {
    Text(
        text = if (showAdvancedState.value) "Ocultar avanzado" else "Avanzado (soporte técnico)",
        color = TacticalTextSecondary,
        fontSize = 11.sp,
    )
}

/** Etiqueta compacta con icono, título y valor. */
@Composable
private fun InfoPill(label: String, value: String, icon: ImageVector, valueColor: Color = Color.White) {
    // The icon is always cyan at 12 dp. Only the value text takes valueColor, which defaults to
    // white.
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = TacticalCardElevated,
        border = borderStroke(TacticalCardBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = icon, contentDescription = null, tint = TacticalCyanAccent, modifier = Modifier.size(12.dp))
            Column {
                 Text(text = label, color = TacticalTextMuted, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                 Text(text = value, color = valueColor, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

/**
 * Card for one log: the checkpoint name with a sync badge, then the code with its verification
 * method and time, then the hash.
 */
@Composable
private fun PatrolLogItem(log: PatrolLog) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardElevated,
        border = borderStroke(tacticalCardBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(log.checkpointName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Only SyncStatus.SYNCED counts as sent. Every other status shows the amber
                // GUARDADO EN EL TELÉFONO badge with the same tinted background.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = (if (log.syncStatus == SyncStatus.SYNCED) tacticalGreenActive else tacticalAmberWarning).copy(alpha = 0.15f)
                ) {
                    Text(
                        text = if (log.syncStatus == SyncStatus.SYNCED) "ENVIADO AL PANEL" else "GUARDADO EN EL TELÉFONO",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = if (log.syncStatus == SyncStatus.SYNCED) tacticalGreenActive else tacticalAmberWarning,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The time text keeps the last nine characters and drops the final one. A value ending
            // in 14:32:10Z shows 14:32:10, and a value shorter than nine characters is used whole
            // before its last character is dropped.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("${log.checkpointCode} • ${log.verificationMethod}", color = tacticalCyanAccent, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                // Last nine characters of the timestamp, minus its final character
                Text(log.verifiedAt.takeLast(9).dropLast(1), color = tacticalTextMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // maxLines = 1 keeps a long hash from making the card taller. The hash is shown as
            // stored.
            Text("SHA-256: ${log.tamperProofHash}", color = tacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
        }
    }
}

/**
 * Both buttons only raise the dialog flags; Module1PatrolScreen draws the dialogs themselves. The
 * test tags let UI tests find each button.
 */
@Composable
private fun PatrolPointButtons(
    markPointRequested: MutableState<Boolean>,
    addPointRequested: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Button(
            onClick = { markPointRequested.value = true },
            modifier = Modifier.fillMaxWidth().height(58.dp).testTag("marcar_punto_btn"),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = TacticalBluePrimary
            )
        ) {
            Icon(imageVector = Icons.Default.Shield, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("MARCAR PUNTO EN LA CALLE", fontWeight = FontWeight.Bold)
        }

        OutlinedButton(
            onClick = { addPointRequested.value = true },
            modifier = Modifier.fillMaxWidth().height(50.dp).testTag("agregar_punto_btn"),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = TacticalCyanAccent
            ),
            border = borderStroke(TacticalCyanAccent)
        ) {
            Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("AGREGAR PUNTO MANUAL", fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Shows the countdown from deadManSecondsRemaining and a button that calls
 * confirmDeadManHeartbeat. deadManAlert switches the badge, timer and button to red.
 */
@Composable
private fun DeadManCard(
    deadManAlert: Boolean,
    secondsLeft: Int,
    viewModel: TacticalSecurityViewModel
) {
    TacticalCard(
        title = "Dead-Man Switch (Inactividad Táctica)",
        badgeText = if (deadManAlert) "ATENCIÓN REQUERIDA" else "SUPERVISADO",
        badgeColor = if (deadManAlert) TacticalRedAlert else TacticalGreenActive,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // Remaining time shown as mm:ss
                val mins = secondsLeft / 60
                // Example: 125 seconds gives 2 and 5, formatted as 02:05. Values of 6000 seconds
                // or more show three minute digits, such as 100:00.
                val secs = secondsLeft % 60
                val timeStr = String.format("%02d:%02d", mins, secs)

                Text(
                    text = "Cuenta regresiva de actividad:",
                    color = TacticalTextSecondary,
                    fontSize = 12.sp
                )
                Text(
                    text = timeStr,
                    color = if (deadManAlert) TacticalRedAlert else TacticalCyanAccent,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = "Dispara alarma SOS automática a 00:00",
                    color = TacticalTextMuted,
                    fontSize = 11.sp
                )
            }

            // The button only reports activity through confirmDeadManHeartbeat. The timer shown
            // changes when the view model emits a new count.
            Button(
                onClick = { viewModel.confirmDeadManHeartbeat() },
                modifier = Modifier.testTag("reset_deadman_btn"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (deadManAlert) TacticalRedAlert else TacticalBluePrimary
                )
            ) {
                Text("Dar Heartbeat Táctico", fontWeight = FontWeight.Bold)
            }
        }
    }
}
