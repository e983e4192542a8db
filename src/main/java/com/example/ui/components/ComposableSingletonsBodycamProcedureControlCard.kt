/*
 * Holds fixed pieces of Compose UI for the bodycam control card as lambdas stored in vals of one
 * internal object, so each piece is built once and the same instance is reused on every use. None
 * of them take parameters or read state: colors come from theme values and all text is literal.
 * Slots typed as RowScope extensions fit content parameters that supply a RowScope, such as
 * Material 3 button content, while plain slots fit receiver-less content parameters.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert

// Static content slots shared by the bodycam procedure control card.
internal object ComposableSingletonsBodycamProcedureControlCard {
    /**
     * Small monospace chip text at 9.sp; the 6.dp by 2.dp padding spaces it inside whatever
     * container draws it, since no background or border is set here.
     */
    internal val codecLabel: @Composable () -> Unit = {
        Text(
            text = "H.264 / AAC",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = tacticalGreenActive,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
        )
    }

    /**
     * Pairs a red icon with a bold red warning on one line, 8.dp apart, with 10.dp padding around
     * the whole row.
     */
    internal val cameraDisabledNotice: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description is null, so accessibility services get the meaning from the
            // text next to it alone.
            Icon(
                imageVector = Icons.Default.VideocamOff,
                contentDescription = null,
                tint = tacticalRedAlert,
            )
            Text(
                text = "CÁMARA DESACTIVADA POR SUPERVISIÓN (FEATURE FLAG REMOTO)",
                color = tacticalRedAlert,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
    }

    /**
     * The RowScope receiver is not used for layout; the nested Row sets its own 10.dp spacing and
     * vertical centering for the dot and label.
     */
    internal val startProcedureButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clip comes before background so the white fill is drawn inside the circle; the
            // reverse order would paint a 14.dp square.
            Box(modifier = Modifier.size(14.dp).clip(CircleShape).background(color = Color.White))
            Text(
                text = "INICIAR PROCEDIMIENTO & TRANSMISIÓN",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 0.8.sp
            )
        }
    }

    internal val vestModeButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sized to 16.dp so the icon stays in proportion to the 11.sp label; without the
            // modifier Icon uses its default 24.dp.
            Icon(
                imageVector = Icons.Default.ScreenLockPortrait,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = tacticalCyanAccent
            )
            Text(
                text = "MODO CHALECO",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
    }

    internal val stopProcedureButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No size modifier here, so this icon takes Icon's default 24.dp and is larger than
            // the vest-mode icon.
            Icon(
                imageVector = Icons.Default.Stop,
                contentDescription = null,
                tint = tacticalRedAlert
            )
            Text(
                text = "DETENER PROCEDIMIENTO (CONFIRMACIÓN SEGURA)",
                color = tacticalRedAlert,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
    }

    /**
     * A plain receiver-less slot, unlike the button labels, with larger 16.sp bold white text.
     */
    internal val stopConfirmTitle: @Composable () -> Unit = {
        Text(
            text = "¿Finalizar Registro de Evidencia?",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Bold white text to mark the action that ends recording.
     */
    internal val confirmStopLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "CONFIRMAR DETENCIÓN",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * No font weight is set, so this cyan label is drawn at normal weight and reads as secondary
     * to the bold confirm label.
     */
    internal val keepRecordingLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "SEGUIR GRABANDO",
            color = tacticalCyanAccent
        )
    }
}
