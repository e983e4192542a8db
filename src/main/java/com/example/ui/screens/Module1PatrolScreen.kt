package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.sync.LicenciaCountry
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.viewmodel.TacticalSecurityViewModel

@Composable
fun Module1PatrolScreen(
    viewModel: TacticalSecurityViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val operator by viewModel.operator.collectAsState()
    val patrolLogs by viewModel.patrolLogs.collectAsState()
    val checkpoints by viewModel.availableCheckpoints.collectAsState()
    val gpsLocation by viewModel.gpsLocationData.collectAsState()
    val deadManSeconds by viewModel.deadManSecondsRemaining.collectAsState()
    val deadManWarning by viewModel.isDeadManWarning.collectAsState()
    val batteryLevel by viewModel.telemetryBatteryLevel.collectAsState()
    val isCriticalBattery by viewModel.isCriticalBatteryState.collectAsState()

    // Dialog states
    val showFirstCheckpointDialog = remember { mutableStateOf(false) }
    val showSecondCheckpointDialog = remember { mutableStateOf(false) }
    // The name dialog opens on its own while no guard name is set
    val showNameDialog = remember { mutableStateOf(viewModel.nombreGuardia.isBlank()) }

    // GPS banner: a fix is accepted only when locked, not mocked and within 35 m
    val gps = gpsLocation
    val gpsOk = gps.isGpsLocked && !gps.isMock && gps.accuracyMeters <= 35f
    // Order matters: a mocked fix reads as fake even when locked and accurate, and an unlocked fix
    // never reports its accuracy.
    val statusText = when {
        gps.isMock -> "GPS FALSO DETECTADO"
        !gps.isGpsLocked -> "BUSCANDO GPS…"
        // toInt() truncates, so 35.4 m fails the 35 m limit yet displays as "IMPRECISO (35 m)".
        gps.accuracyMeters > 35f -> "GPS IMPRECISO (${gps.accuracyMeters.toInt()} m)"
        else -> "GPS OK (±${gps.accuracyMeters.toInt()} m)"
    }
    // Mirrors gpsOk: only a mock is red, and any unlocked or imprecise fix falls to amber.
    val statusColor = when {
        gps.isMock -> tacticalRedAlert
        gpsOk -> tacticalGreenActive
        else -> tacticalAmberWarning
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        patrolContent(statusText, statusColor, operator, showNameDialog, batteryLevel, isCriticalBattery, gpsLocation, checkpoints, showFirstCheckpointDialog, showSecondCheckpointDialog, deadManWarning, deadManSeconds, viewModel, patrolLogs)
    }

    // 1. First checkpoint dialog
    if (showFirstCheckpointDialog.value) {
        AlertDialog(
            onDismissRequest = { showFirstCheckpointDialog.value = false },
            confirmButton = { FirstCheckpointConfirmButton(showFirstCheckpointDialog) },
            title = { FirstCheckpointTitle() },
            text = { FirstCheckpointText(checkpoints, viewModel, gpsLocation, showFirstCheckpointDialog) },
            containerColor = tacticalCardSurface
        )
    }

    // 2. Second checkpoint dialog
    if (showSecondCheckpointDialog.value) {
        // Remembered inside the if, so this state is dropped when the dialog closes; each opening
        // starts with an empty observation and the objective reloaded from the view model.
        val observation = remember { mutableStateOf("") }
        val objective = remember { mutableStateOf(viewModel.objetivoGuardia) }
        AlertDialog(
            onDismissRequest = { showSecondCheckpointDialog.value = false },
            confirmButton = { SecondCheckpointConfirmButton(viewModel, observation, objective, showSecondCheckpointDialog) },
            dismissButton = { SecondCheckpointDismissButton(showSecondCheckpointDialog) },
            title = { SecondCheckpointTitle() },
            text = { SecondCheckpointText(statusText, observation, objective) },
            containerColor = tacticalCardSurface
        )
    }

    // 3. Guard name dialog
    if (showNameDialog.value) {
        // These fields are reseeded from the view model each time the dialog opens, while both
        // code fields always start empty.
        val name = remember { mutableStateOf(viewModel.nombreGuardia) }
        val legajo = remember { mutableStateOf(viewModel.legajoGuardia) }
        val objective = remember { mutableStateOf(viewModel.objetivoGuardia) }
        val codigo = remember { mutableStateOf("") }
        val codigoConfirm = remember { mutableStateOf("") }
        val error = remember { mutableStateOf<String?>(null) }
        // Read once per opening; later changes to LicenciaCountry.clave do not reach an open
        // dialog.
        val clave = remember { mutableStateOf(LicenciaCountry.clave) }
        val showClave = remember { mutableStateOf(false) }
        // This scope leaves composition with the dialog, and its running coroutines are cancelled
        // when the dialog is hidden.
        val coroutineScope = rememberCoroutineScope()
        AlertDialog(
            onDismissRequest = { showNameDialog.value = false },
            confirmButton = { NameConfirmButton(viewModel, coroutineScope, codigo, codigoConfirm, error, name, clave, objective, legajo, showNameDialog) },
            dismissButton = { NameDismissButton(showNameDialog) },
            title = { NameDialogTitle() },
            text = { NameDialogText(viewModel, name, legajo, objective, codigo, codigoConfirm, error, showNameDialog, clave, showClave) },
            containerColor = tacticalCardSurface
        )
    }
}
