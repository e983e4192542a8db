/*
 * Fixed pieces of Compose UI for a VHF radio screen: a dialog title, a text-field placeholder, a
 * cipher badge, button contents and a play icon. Each piece is a composable lambda with no
 * parameters, held in an internal var and built once when the object initializes. None of them
 * reads state or takes arguments, so their text, colors and sizes never vary. Because the fields
 * are vars, reassigning one changes what any later composition reading it draws.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.PlayArrow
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
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalRedAlert
import com.example.ui.theme.TacticalTextMuted

object ComposableSingletonsRadioVhfScreenKt {
  /**
   * The icon's contentDescription is null, so accessibility services read only the title text; the
   * 8.dp spacing and vertical centering keep the icon and text aligned on one line.
   */
  internal var broadcastDialogTitle: @Composable() (() -> Unit) = @Composable() {
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        imageVector = Icons.Default.Campaign,
        contentDescription = null,
        tint = TacticalRedAlert
      )
      Text(
        text = "DIFUSIÓN GLOBAL VHF (SOC)",
        color = Color.White,
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold,
          fontFamily = FontFamily.Monospace
      )
    }
  }

  internal var broadcastPlaceholder: @Composable() (() -> Unit) = @Composable() {
    Text(
      text = "Ej: Interceptar camioneta Hilux blanca en sector norte...",
      color = TacticalTextMuted,
        fontSize = 12.sp
    )
  }

  /**
   * The badge only draws a text label, and nothing in this object encrypts data; the small padding
   * leaves room around the text.
   */
  internal var cipherBadge: @Composable() (() -> Unit) = @Composable() {
    Text(
      text = "AES-256 CTR CIPHER",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
      color = TacticalCyanAccent,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
  }

  /**
   * The RowScope receiver lets this be passed where a Row-scoped slot is expected, such as
   * Material3 Button content; the Spacer puts a fixed 6.dp gap between the icon and the text.
   */
  internal var globalAlertButtonContent: @Composable() (RowScope.() -> Unit) = @Composable() {
    Icon(
      imageVector = Icons.Default.Campaign,
      contentDescription = null,
      tint = Color.White
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "EMITIR ALERTA GENERAL DE VOZ (DIFUSIÓN)",
      color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Black
    )
  }

  /**
   * The icon is fixed at 16.dp and the text at 10.sp, both smaller than in the alert button, with
   * the cyan tint on both.
   */
  internal var simulateInboundButtonContent: @Composable() (RowScope.() -> Unit) = @Composable() {
    Icon(
      imageVector = Icons.Default.Hearing,
      contentDescription = null,
        modifier = Modifier.size(16.dp),
      tint = TacticalCyanAccent
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "SIMULAR TRANSMISIÓN ENTRANTE DE MOTORISTA",
      color = TacticalCyanAccent,
        fontSize = 10.sp
    )
  }

  /**
   * The body never uses the RowScope receiver; it exists only so the type matches Row-scoped
   * button slots.
   */
  internal var cancelButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable() {
    Text(
      text = "CANCELAR",
      color = TacticalTextMuted
    )
  }

  internal var transmitAlertButtonLabel: @Composable() (RowScope.() -> Unit) = @Composable() {
    Text(
      text = "TRANSMITIR ALERTA",
      color = Color.White,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * This is the only icon here with a non-null contentDescription, so accessibility services can
   * announce it.
   */
  internal var playAudioIcon: @Composable() (() -> Unit) = @Composable() {
    Icon(
      imageVector = Icons.Default.PlayArrow,
      contentDescription = "Reproducir audio",
        modifier = Modifier.size(16.dp),
      tint = TacticalCyanAccent
    )
  }
}
