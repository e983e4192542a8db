/*
 * Camera view filters, each with a label, tint color and background overlay.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.tacticalCyanAccent

enum class TacticalCameraFilter constructor(
  val title: String,
  val tintColor: Color,
  val bgOverlay: Color,
) {
  STANDARD("ESTÁNDAR (COLOR)", tacticalCyanAccent, Color.Transparent),
  /**
   * Colors are ARGB hex, so an alpha of 0x33 makes the overlay about 20% opaque.
   */
  NVG_NIGHT_VISION("VISIÓN NOCTURNA (NVG)", Color(0xFF00FF66), Color(0x33003311)),
  FLIR_THERMAL("TERMOGRAFÍA FLIR", Color(0xFFFF5500), Color(0x33330022)),
  BW_FORENSIC("FORENSE B&W", Color.White, Color(0x22000000));
}
