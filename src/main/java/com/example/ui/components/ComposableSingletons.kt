/*
 * Holds fixed UI fragments as composable lambda values, so each fragment exists once as an object
 * and can be passed into another composable's slot instead of being written inline. None of the
 * lambdas takes parameters or reads state, so each one always renders the same Spanish text, icons
 * and theme colors.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalTextMuted

// Shared composable lambdas used by the tactical communications dialog.
object ComposableSingletonsTacticalCommunicationsDialogKt {

  /**
   * The RowScope receiver means this lambda can only be passed where a Row-scoped slot is
   * expected, such as a button's content.
   */
  internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      "CERRAR",
      color = tacticalCyanAccent,
      fontFamily = FontFamily.Monospace
    )
  }

  /**
   * Tight padding and 9 sp bold text keep this label compact, suited to a badge.
   */
  internal val biometricActiveBadge: @Composable () -> Unit = {
    Text(
      "BIOM\u00c9TRICO ACTIVO",
      modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
      color = tacticalGreenActive,
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = FontFamily.Monospace
    )
  }

  /**
   * The 6 dp spacer separates the 18 dp fingerprint icon from the text inside the row; both are
   * tinted black.
   */
  internal val biometricUnlockButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Fingerprint,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color.Black
    )
    Spacer(Modifier.width(6.dp))
    Text(
      "DESBLOQUEAR CON BIOMETR\u00cdA",
      color = Color.Black,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The muted color sets this hint apart from typed text.
   */
  internal val messagePlaceholder: @Composable () -> Unit = {
    Text(
      "Escribir mensaje t\u00e1ctico...",
      color = tacticalTextMuted,
      fontSize = 11.sp
    )
  }

  /**
   * Unlike the fingerprint icon, this icon has a content description, so accessibility services
   * can announce it.
   */
  internal val sendIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.Send,
      contentDescription = "Transmitir",
      tint = Color.Black
    )
  }

  /**
   * This label and the two below share the 9 sp size, so they look uniform.
   */
  internal val sosSectorLabel: @Composable () -> Unit = {
    Text("SOS Sector", fontSize = 9.sp)
  }

  internal val allClearLabel: @Composable () -> Unit = {
    Text("Sin Novedad", fontSize = 9.sp)
  }

  internal val lockLabel: @Composable () -> Unit = {
    Text("Bloquear", fontSize = 9.sp)
  }
}
