/*
 * Supplies fixed pieces of Compose UI for a supervision screen as ready-made lambdas: section
 * headers, button contents, empty-state cards, and dialog titles and field labels. None takes
 * parameters or reads state, so each draws the same text, icons, sizes and theme colors on every
 * call. The receiver type decides where a value fits. LazyItemScope values go into lazy-list item
 * bodies and RowScope values into Row-scoped slots such as button content. ColumnScope values go
 * into Column-scoped slots, and lambdas with no receiver go into slots like dialog titles or field
 * labels. No call order is needed between them.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.PinDrop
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

import com.example.ui.components.TacticalCard
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary

/**
 * These are vals on an object, so each lambda is built once, when the object is first accessed,
 * and the same instance is returned on every read.
 */
internal object ComposableSingletonsSupervisionManagementScreenKt {
  /**
   * The Row uses SpaceBetween but holds one child, and SpaceBetween places a single child at the
   * start. A second child added later would go to the far end.
   */
  val staffHeader: @Composable LazyItemScope.() -> Unit = { // Header Row
      Row(
    	modifier = Modifier.fillMaxWidth(),
    	horizontalArrangement = Arrangement.SpaceBetween,
    	verticalAlignment = Alignment.CenterVertically
      ) {
          // This header is 11sp in the secondary color, while the other section headers here are
          // 12sp white, so it reads as a quieter heading.
          Text(
              text = "DOTACIÓN ACTIVA Y PROGRAMACIÓN DE TURNOS",
              color = TacticalTextSecondary,
              fontSize = 11.sp,
              fontWeight = FontWeight.Bold,
              fontFamily = FontFamily.Monospace
          )
      }
  }

  /**
   * Neither the icon nor the text sets a color, so both take the content color their slot
   * supplies. The icon plus spacer take 16 + 4 = 20dp before the label.
   */
  val newHandoverButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
              Icons.Default.Add,
              "Nuevo Pase",
              modifier = Modifier.size(16.dp)
          )
          Spacer(modifier = Modifier.width(4.dp))
          Text("Nuevo Relevo", fontSize = 11.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * This repeats the message inside noHandoversCard word for word, so a wording change must be
   * made in both.
   */
  val noHandoversText: @Composable ColumnScope.() -> Unit = {
      Text(
              "No se han registrado pases de guardia en la sesión.",
              color = TacticalTextMuted,
              fontSize = 12.sp
          )
  }

  /**
   * Wraps the empty-handover message in a titled TacticalCard for use as a list item. Whether it
   * is shown is up to the caller.
   */
  val noHandoversCard: @Composable LazyItemScope.() -> Unit = {
      TacticalCard(title = "Sin Relevos Registrados") {
          Text(
              "No se han registrado pases de guardia en la sesión.",
              color = TacticalTextMuted,
              fontSize = 12.sp
          )
      }
  }

  /**
   * The icon tint and text color are both fixed to black, overriding the slot's content color, so
   * the pair stays black whatever the surrounding button uses.
   */
  val inspectButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
              Icons.Default.FactCheck,
              "Fiscalizar",
              modifier = Modifier.size(16.dp),
              tint = Color.Black
          )
          Spacer(modifier = Modifier.width(4.dp))
          Text(
              "Fiscalizar",
              color = Color.Black,
              fontSize = 11.sp,
              fontWeight = FontWeight.Bold
          )
  }

  val noInspectionsText: @Composable ColumnScope.() -> Unit = {
      Text(
              "Aún no se han completado inspecciones en este turno.",
              color = TacticalTextMuted,
              fontSize = 12.sp
          )
  }

  val noInspectionsCard: @Composable LazyItemScope.() -> Unit = {
      TacticalCard(title = "Sin Actas de Fiscalización") {
          Text(
                  "Aún no se han completado inspecciones en este turno.",
                  color = TacticalTextMuted,
                  fontSize = 12.sp
              )
      }
  }

  /**
   * A null content description makes screen readers skip the icon and rely on the label. The 18dp
   * icon and 8dp spacer give 26dp before the 12sp label, wider than the other button rows.
   */
  val importSheetButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.FileUpload, null, modifier = Modifier.size(18.dp))
              Spacer(modifier = Modifier.width(8.dp))
              Text("IMPORTAR PLANILLA DESDE GOOGLE SHEETS / EXCEL", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * This is one of three 12sp white monospace section headers, with vhfChannelsHeader and
   * contingencyProtocolsHeader, that differ only in text.
   */
  val fleetUnitsHeader: @Composable LazyItemScope.() -> Unit = {
      // Section Header
      Text(
              text = "UNIDADES Y PATRULLAS CONECTADAS",
              color = Color.White,
              fontSize = 12.sp,
              fontWeight = FontWeight.Bold,
              fontFamily = FontFamily.Monospace
          )
  }

  /**
   * This is a compact 9sp label with no icon, in the cyan accent.
   */
  val showOnMapLabel: @Composable RowScope.() -> Unit = {
      Text(
                      "VER EN MAPA",
                      color = TacticalCyanAccent,
                      fontSize = 9.sp,
                      fontWeight = FontWeight.Bold
                  )
  }

  /**
   * It matches showOnMapLabel in size and weight and differs only in text and in its white color.
   */
  val dispatchSosLabel: @Composable RowScope.() -> Unit = {
      Text(
                      "DESPACHAR SOS",
                      color = Color.White,
                      fontSize = 9.sp,
                      fontWeight = FontWeight.Bold
                  )
  }

  /**
   * Both icon and label are tinted black explicitly, with a 10sp label after a 16dp icon.
   */
  val generalAlertButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
                  Icons.Default.Campaign,
                  null,
                  modifier = Modifier.size(16.dp),
                  tint = Color.Black
              )
              Spacer(modifier = Modifier.width(4.dp))
              Text("ALERTA GENERAL", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
  }

  val vhfChannelsHeader: @Composable LazyItemScope.() -> Unit = {
      // RF Comms
      Text(
              text = "CANALES VHF Y GESTIÓN DE SILENCIO",
              color = Color.White,
              fontSize = 12.sp,
              fontWeight = FontWeight.Bold,
              fontFamily = FontFamily.Monospace
          )
  }

  val contingencyProtocolsHeader: @Composable LazyItemScope.() -> Unit = {
      // Contingencies
      Text(
              text = "PROTOCOLOS DE CONTINGENCIA VINCULADOS",
              color = Color.White,
              fontSize = 12.sp,
              fontWeight = FontWeight.Bold,
              fontFamily = FontFamily.Monospace
          )
  }

  /**
   * The smaller 14dp icon takes the cyan accent while the label stays white, unlike
   * changePostButtonContent, where both are cyan.
   */
  val assignDayOffButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
                          Icons.Default.EventBusy,
                          null,
                          modifier = Modifier.size(14.dp),
                          tint = TacticalCyanAccent
                      )
                      Spacer(modifier = Modifier.width(4.dp))
                      Text("Asignar Franco", color = Color.White, fontSize = 10.sp)
  }

  /**
   * The layout matches assignDayOffButtonContent, but here the label also uses the cyan accent.
   */
  val changePostButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
                          Icons.Default.PinDrop,
                          null,
                          modifier = Modifier.size(14.dp),
                          tint = TacticalCyanAccent
                      )
                      Spacer(modifier = Modifier.width(4.dp))
                      Text("Cambiar Puesto", color = TacticalCyanAccent, fontSize = 10.sp)
  }

  /**
   * No font size is given, so the text takes the size of the current text style. Only color and
   * weight are fixed.
   */
  val signHandoverLabel: @Composable RowScope.() -> Unit = {
      Text("Firmar y Sellar Relevo", color = Color.Black, fontWeight = FontWeight.Bold)
  }

  /**
   * The handover, inspection and import dialogs each get a separate cancel value with identical
   * content, so one can change without affecting the others.
   */
  val handoverCancelLabel: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = TacticalTextSecondary)
  }

  /**
   * The dialog titles share a 16sp bold white style and take no receiver, matching slots typed as
   * a plain composable lambda.
   */
  val handoverDialogTitle: @Composable () -> Unit = {
      Text(
                  "Pase de Guardia Digital & Relevo",
                  color = Color.White,
                  fontSize = 16.sp,
                  fontWeight = FontWeight.Bold
              )
  }

  /**
   * The field labels set a size but no color, so they take whatever color their slot supplies.
   */
  val handyStatusFieldLabel: @Composable () -> Unit = {
      Text("Estado Handy VHF", fontSize = 11.sp)
  }

  val pendingOrdersFieldLabel: @Composable () -> Unit = {
      Text("Consignas o Novedades Pendientes", fontSize = 11.sp)
  }

  val saveInspectionLabel: @Composable RowScope.() -> Unit = {
      Text("Guardar Acta", color = Color.Black, fontWeight = FontWeight.Bold)
  }

  val inspectionCancelLabel: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = TacticalTextSecondary)
  }

  /**
   * This title uses the same style as handoverDialogTitle.
   */
  val inspectionDialogTitle: @Composable () -> Unit = {
      Text(
                          "Acta de Fiscalización de Puesto",
                          color = Color.White,
                          fontSize = 16.sp,
                          fontWeight = FontWeight.Bold
                      )
  }

  val observationsFieldLabel: @Composable () -> Unit = {
      Text("Observaciones del Inspector", fontSize = 11.sp)
  }

  val actionTakenFieldLabel: @Composable () -> Unit = {
      Text("Medida / Acción Tomada", fontSize = 11.sp)
  }

  /**
   * This is label text only. The processing depends on whatever click handler the enclosing button
   * receives.
   */
  val importConfirmLabel: @Composable RowScope.() -> Unit = {
      Text("Procesar e Importar", color = Color.Black, fontWeight = FontWeight.Bold)
  }

  val importCancelLabel: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = TacticalTextSecondary)
  }

  val importDialogTitle: @Composable () -> Unit = {
      Text(
                      "Importar Planilla Google Sheets / Excel",
                      color = Color.White,
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Bold
                  )
  }

  /**
   * It shows the leading CSV column names, then an ellipsis, as a hint. Nothing here checks input
   * against these columns.
   */
  val csvFieldLabel: @Composable () -> Unit = {
      Text("ID_Turno,Legajo_Guardia,Nombre_Guardia...", fontSize = 11.sp)
  }

  /**
   * This is the only dismiss label in the accent color. The three cancel labels use the secondary
   * text color.
   */
  val roleDialogCloseLabel: @Composable RowScope.() -> Unit = {
      Text("Cerrar", color = TacticalCyanAccent)
  }

  /**
   * The role-selection dialog title shares the 16sp bold white style of the other dialog titles.
   */
  val roleDialogTitle: @Composable () -> Unit = {
      Text(
                      "Seleccionar Perfil Operativo (RBAC)",
                      color = Color.White,
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Bold
                  )
  }
}
