package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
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

import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCardSurface
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary

@Composable
private fun PanelTitle() {
    Text(
        text = "SMARTPHONE OPERATIVO",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = TacticalGreenActive,
        fontSize = 8.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * The RowScope receiver limits calls to Row-scoped content, such as a Material3 Button's content
 * lambda.
 */
@Composable
private fun RowScope.PermissionSettingsLabel() {
    Text(
        text = "ABRIR AJUSTES DE PERMISOS EN ANDROID",
        color = TacticalAmberWarning,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun NoteFieldLabel() {
    Text("Nota de la novedad rápida (opcional)", color = TacticalTextMuted, fontSize = 11.sp)
}

/**
 * The RowScope receiver ties this to a Row-scoped content lambda, while the inner Row keeps icon
 * and text 8dp apart whatever the outer arrangement is.
 */
@Composable
private fun RowScope.CaptureButtonContent() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The adjacent Text already carries the label, so a null contentDescription keeps screen
        // readers from announcing the button twice.
        Icon(Icons.Default.CameraAlt, contentDescription = null)
        Text(
            "CAPTURA DE NOVEDAD RÁPIDA (SELLO OSD)",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}

@Composable
private fun RowScope.InterestButtonContent() {
    // The Column stacks the title row above the monospace hint and centres both horizontally.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative for the same reason: the title Text beside it is what accessibility
            // services read.
            Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White)
            Text(
                text = "DUDA / PUNTO DE INTERÉS",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
        }
        Text(
            text = "1 TOQUE: FIJA COORDENADA + BUFFER 20s + ALERTA RUTA",
            color = TacticalAmberWarning,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * The AnimatedVisibilityScope receiver means this card can only be called inside
 * AnimatedVisibility content.
 */
@Composable
private fun AnimatedVisibilityScope.ContextHelpCard() {
    // Background is applied before padding, so the 8dp inset sits inside the rounded card colour.
    // Swapping the two would leave an uncoloured 8dp margin around the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TacticalCardSurface, RoundedCornerShape(6.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("1. CONTEXTO SEGURO (HTTPS OBLIGATORIO):", color = TacticalAmberWarning, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Text(
            text = "Navegadores móviles (Chrome/Android, Safari/iOS) bloquean silenciosamente getUserMedia y Geolocation en HTTP no seguro. En pruebas de campo use túneles TLS como 'ngrok http 8080' o 'cloudflared'.",
            color = TacticalTextSecondary,
            fontSize = 9.sp
        )
        Text("2. GESTIÓN DE MEDIARECORDER & BLOBS:", color = TacticalAmberWarning, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Text(
            text = "Soporta ráfagas con Auto-Stop via ondataavailable acumulando chunks en memoria y generando Blobs 'video/webm' o 'video/mp4' con sellos SHA-256 calculados por Web Crypto API.",
            color = TacticalTextSecondary,
            fontSize = 9.sp
        )
    }
}

@Composable
private fun BackIcon() {
    // Nothing else labels this icon here, so contentDescription is the only text a screen reader
    // announces for it.
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Volver a Panel Nativo",
        tint = TacticalCyanAccent
    )
}

@Composable
private fun RefreshIcon() {
    // Icon-only as well, so this description is its sole accessible label.
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Recargar Consola",
        tint = TacticalCyanAccent
    )
}
