package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.example.security.TacticalBiometricSecurity
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel

/**
 * The icon has a null contentDescription, so the text beside it is what accessibility services
 * announce.
 */
@Composable
fun BiometricStatusRow(state: State<Boolean>) {
    Row(
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Icon, text and tint all use the same isLogsUnlocked(state) check, pairing open with
        // green and closed with amber.
        Icon(
            imageVector = if (isLogsUnlocked(state)) Icons.Filled.LockOpen else Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = if (isLogsUnlocked(state)) tacticalGreenActive else tacticalAmberWarning
        )
        Text(
            text = if (isLogsUnlocked(state)) "BIOMETRÍA: DESBLOQUEADO" else "BIOMETRÍA: PROTEGIDO",
            color = if (isLogsUnlocked(state)) tacticalGreenActive else tacticalAmberWarning,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

@Composable
fun AccessLogsSection(
    state: State<Boolean>,
    activity: FragmentActivity?,
    model: TacticalSecurityViewModel,
    context: Context
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the caption column the leftover width, so long captions wrap instead of
        // pushing the button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            // Both captions switch between the unlocked and masked wording on the same state as
            // the button.
            Text(
                text = if (isLogsUnlocked(state)) "Datos sensibles revelados para auditoría" else "DNI, identidad y blacklist enmascarados",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = if (isLogsUnlocked(state)) "Sesión de visualización táctica activa" else "Autentique con huella dactilar o rostro para ver padrón completo",
                color = tacticalTextSecondary,
                fontSize = 10.sp
            )
        }

        // One button toggles both ways; the branch is chosen by checking the state at tap time,
        // not when the button was composed.
        Button(
            onClick = {
                if (!isLogsUnlocked(state)) {
                    // Checked first because authenticateSensitiveEntryLogs takes a non-null
                    // FragmentActivity.
                    if (activity != null) {
                        // Unlocking only happens in onSuccess, so a failed or cancelled prompt
                        // leaves the logs masked and only shows the error text.
                        TacticalBiometricSecurity.authenticateSensitiveEntryLogs(
                            activity = activity,
                            onSuccess = {
                                model.setEntryLogsBiometricallyUnlocked(true)
                                Toast.makeText(context, "Registros de acceso desbloqueados con biometría", Toast.LENGTH_SHORT).show()
                            },
                            onError = { err ->
                                Toast.makeText(context, "Error biométrico: $err", Toast.LENGTH_SHORT).show()
                            }
                        )
                    } else {
                        // Without a host activity no biometric prompt can be shown
                        Toast.makeText(context, "Autenticación biométrica no disponible", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Re-locking asks for no authentication: a tap while unlocked clears the flag
                    // at once.
                    model.setEntryLogsBiometricallyUnlocked(false)
                    Toast.makeText(context, "Registros de acceso bloqueados nuevamente", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.testTag("toggle_biometric_logs_btn"),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isLogsUnlocked(state)) tacticalCardElevated else tacticalCyanAccent
            )
        ) {
            // Receives the same state that picks the container colour above.
            ToggleButtonContent(state)
        }
    }
}
