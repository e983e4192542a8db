/*
 * Enumerates the sub-tabs of a supervision screen, each pairing a display label with a Material
 * icon vector; the declaration order of the ten entries is their ordinal order.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SwapCalls
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Both properties are fixed per entry at declaration, so callers read title and icon directly from
 * the constant with no lookup.
 */
enum class SupervisionSubTab constructor(
  val title: String,
  val icon: ImageVector,
) {
  FLEET_GPS_MAP("Mapa GPS", Icons.Default.GpsFixed),
  DEVICE_FLEET_STATUS("Dispositivos & Flags", Icons.Default.Tune),
  VHF_RADIO_MONITOR("Control Radio PTT", Icons.Default.Radio),
  SECURITY_MATRICES("Matriz DEFCON", Icons.Default.Security),
  POST_CONTROL("Puestos", Icons.Default.Shield),
  STAFF_SHIFTS("Personal", Icons.Default.People),
  HANDOVERS("Pases Guardia", Icons.Default.SwapCalls),
  AUDIT_INSPECTIONS("Fiscalización", Icons.Default.FactCheck),
  GOOGLE_SHEETS_SYNC("Sheets / Excel", Icons.Default.TableChart),
  /**
   * The semicolon closes the entry list; new sub-tabs go before it and take the next ordinal.
   */
  ALERTS_CENTER("Alertas", Icons.Default.NotificationsActive);
}
