/*
 * Holds fixed Compose content lambdas as properties of a singleton object, so each lambda is built
 * once when the object initializes and the same instance is passed wherever it is used. Three are
 * RowScope lambdas meant as button bodies, each pairing an icon with an uppercase label. The
 * fourth is a LazyItemScope lambda emitted as a list header item. None keeps state: they read
 * literal strings, sizes and the shared tacticalCyanAccent colour.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.tacticalCyanAccent

// Stateless composable contents shared by the VIP shield screen's buttons and list header.
object ComposableSingletonsModule3VipShieldScreenKt {

  // Content of the communications button.
  internal val commsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Radio,
      contentDescription = "Comunicaciones",
      modifier = Modifier.size(16.dp),
      tint = tacticalCyanAccent
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      "COMMS",
      color = tacticalCyanAccent,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

  // Content of the stealth-mode button.
  internal val stealthModeButtonContent: @Composable RowScope.() -> Unit = {
    Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      // A null content description marks the icon as decorative, so accessibility services skip it
      // and read the label beside it. With no tint or colour given, icon and text take the
      // enclosing content colour rather than tacticalCyanAccent, unlike the communications
      // content.
      Icon(Icons.Default.VisibilityOff, contentDescription = null)
      Text(
        "ACTIVAR MODO SIGILO (BLACKOUT DE PANTALLA)",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
      )
    }
  }

  // Content of the photo evidence button.
  internal val photoEvidenceButtonContent: @Composable RowScope.() -> Unit = {
    Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      // Same layout as the stealth-mode content: the inner Row sets an 8.dp gap through spacedBy
      // instead of the Spacer used in the communications content.
      Icon(Icons.Default.PhotoCamera, contentDescription = null)
      Text(
        "CAPTURAR EVIDENCIA FOTOGR\u00c1FICA",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
      )
    }
  }

  // Header item of the alert queue list.
  internal val alertQueueHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
      "COLA DE ALERTAS DE P\u00c1NICO Y COACCI\u00d3N",
      modifier = Modifier.padding(top = 8.dp),
      color = tacticalCyanAccent,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = FontFamily.Monospace
    )
  }
}
