package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive

/**
 * This icon has a content description because no text is shown with it.
 */
val minimizeHudIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CloseFullscreen, 
        contentDescription = "Minimizar a HUD",
        tint = Color.White
    )
}

val streamingActiveLabel: @Composable () -> Unit = {
    Text(
        text = "STREAMING ACTIVO",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = tacticalGreenActive,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * The RowScope receiver lets this fill a slot that lays content out in a Row; the inner Row keeps
 * icon and text 8dp apart whatever spacing the outer Row uses.
 */
val requestReinforcementContent: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Decorative: the text beside it names the action, so screen readers skip the icon.
        Icon(
            imageVector = Icons.Default.DirectionsCar,
            contentDescription = null,
            tint = Color.Black
        )
        Text(
            text = "SOLICITAR REFUERZO TÁCTICO INMEDIATO (QRF)",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.5.sp
        )
    }
}

/**
 * The Column stacks the title over the 70%-alpha note, so both sit to the right of one icon.
 */
val deactivateAlertContent: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Fingerprint,
            contentDescription = null,
            tint = Color.White
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "DESACTIVAR ALERTA (VALIDACIÓN BIOMÉTRICA)",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Huella dactilar requerida para evitar desactivación bajo coacción",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 9.sp
            )
        }
    }
}

/**
 * Unlike the wider buttons, this adds no Row of its own and relies on the caller's Row; icon and
 * text take the caller's content color because neither sets one.
 */
val pinDisarmContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Pin,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "DESARME POR PIN",
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Laid out like pinDisarmContent: caller's Row, 16dp icon, 6dp gap.
 */
val viewDashboardContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Dashboard,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "VER DASHBOARD",
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
    )
}

val tacticalPinDisarmTitle: @Composable () -> Unit = {
    Text(
        text = "DESARME TÁCTICO POR PIN",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

val pinLabel: @Composable () -> Unit = { Text("PIN") }

val disarmButtonContent: @Composable RowScope.() -> Unit = {
    Text("DESARMAR", color = tacticalCyanAccent, fontSize = 12.sp)
}

val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("CERRAR", color = tacticalCyanAccent)
}
