package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CampoConfig
import com.example.model.GpsLocationData
import com.example.model.PatrolLog
import com.example.model.TacticalCheckpoint
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalTextMuted
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

// Helpers used here and declared elsewhere in this file:
//   private fun setShowCheckpointDialog(state: MutableState<Boolean>, value: Boolean)
//   @Composable fun checkpointCardContent(distance: Int?, inRange: Boolean, model: TacticalSecurityViewModel, checkpoint: TacticalCheckpoint)
//   private fun patrolLogs(state: State<List<PatrolLog>>): List<PatrolLog>
//   private fun checkpoints(state: State<List<TacticalCheckpoint>>): List<TacticalCheckpoint>
//   private fun gpsLocation(state: State<GpsLocationData>): GpsLocationData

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
        // Counts every log in the state, not only the ones shown.
        Text(
            text = "${patrolLogs(patrolLogsState).size} REGISTROS",
            color = tacticalTextMuted,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

private fun closeCheckpointDialog(dialogState: MutableState<Boolean>) {
    setShowCheckpointDialog(dialogState, false)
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

        // With no checkpoints, only the instructions and this warning are drawn; the loop below
        // renders nothing.
        if (checkpoints(checkpointsState).isEmpty()) {
            // Mensaje simple: no hay puntos cargados todavía.
            Text(
                text = "No hay puntos cargados en este equipo. El supervisor tiene que " +
                    "recorrer el objetivo y usar \"Agregar punto aquí\" en cada lugar.",
                color = tacticalAmberWarning,
                fontSize = 12.sp
            )
        }

        // The location is read again for each checkpoint, so every card's distance and border
        // follow the same current fix.
        checkpoints(checkpointsState).forEach { checkpoint ->
            val currentLoc = gpsLocation(gpsState)
            // Distance stays null until the GPS reports a lock, so without a fix no checkpoint can
            // count as within radius. The accepted radius is the reported accuracy plus 40 m: with
            // 12 m accuracy, anything up to 52 m is in range.
            val distanceMeters = if (currentLoc.isGpsLocked) {
                // toInt() truncates, so 52.9 m becomes 52 and passes a 52 m radius.
                CampoConfig.distanciaMetros(currentLoc.latitude, currentLoc.longitude, checkpoint.lat, checkpoint.lng).toInt()
            } else null

            // El radio admitido suma la precisión informada por el GPS.
            val isWithinRadius = distanceMeters != null && distanceMeters <= (currentLoc.accuracyMeters + 40f)

            // The card is clickable whether or not it is in range; only the border colour reflects
            // the radius check, and registerCheckpoint decides acceptance.
            Surface(
                onClick = {
                    registerCheckpointFromPicker(model, checkpoint, dialogState)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = tacticalCardElevated,
                border = borderStroke(if (isWithinRadius) tacticalGreenActive else tacticalCardBorder)
            ) {
                // A null distance is passed through when there is no GPS lock.
                checkpointCardContent(distanceMeters, isWithinRadius, model, checkpoint)
            }
        }
    }
}

/**
 * Registers with method "GPS". The dialog stays open when the model rejects the registration, so
 * the guard can retry or pick another point.
 */
private fun registerCheckpointFromPicker(model: TacticalSecurityViewModel, checkpoint: TacticalCheckpoint, dialogState: MutableState<Boolean>) {
    val ok = model.registerCheckpoint(checkpoint, "GPS")
    // Solo se cierra el diálogo si el registro fue aceptado.
    if (ok) {
        setShowCheckpointDialog(dialogState, false)
    }
}
