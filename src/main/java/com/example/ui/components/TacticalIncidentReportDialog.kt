/*
 * Shows a full-screen Compose dialog where an operator fills in an incident report, can attach a
 * camera photo, and submits the values through onSubmitReport. Form fields live in
 * rememberSaveable state, and a SHA-256 fingerprint is recomputed from the operator id and three
 * text fields whenever any of them changes. A photo capture runs through openCamera, then an
 * optional permission request, then openCameraWithPermission, and ends in the TakePicture result
 * callback. The helpers and the callback share photoFileState: the helper records the target file
 * before launching the camera, and the callback reads that file back, since the camera result
 * carries only a boolean.
 */
package com.example.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.example.model.IncidentReport
import com.example.model.TacticalOperator
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalBluePrimary
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * DIÁLOGO DE REPORTE DE NOVEDADES & INCIDENCIAS (N.A.D.)
 *
 * Permite a los vigilantes registrar reportes operativos especializados desde el móvil,
 * adjuntar fotografías de la cámara del equipo como evidencia operativa, generar un identificador
 * de hash criptográfico SHA-256 en vivo vinculado a sus credenciales, y establecer un nivel de severidad.
 */
@Composable
fun TacticalIncidentReportDialog(
    operator: TacticalOperator,
    onDismiss: () -> Unit,
    onSubmitReport: (title: String, description: String, category: String, locationLot: String, severity: String, evidencePath: String) -> Unit
) {
    // The composition's Context is used for toasts, the camera permission check, the app's files
    // directory and the FileProvider URI.
    val context = LocalContext.current
    // This scroll state belongs only to the middle form column, so the header and the bottom
    // buttons stay fixed while the fields scroll.
    val scrollState = rememberScrollState()

    // Estados del formulario: rememberSaveable keeps them, and the file the camera is writing, when the
    // activity is recreated while the camera app is open
    var title by rememberSaveable { mutableStateOf("") }
    // The description is required on submit and is one of the three text inputs that feed the live
    // hash.
    var description by rememberSaveable { mutableStateOf("") }
    // The lot is trimmed on submit and feeds the hash, but the submit check does not require it.
    var lotLocation by rememberSaveable { mutableStateOf("") }
    // The default must equal one of categoryOptions character for character, or no category cell
    // shows as selected.
    var selectedCategory by rememberSaveable { mutableStateOf("INTRUSIÓN PERIMETRAL") }
    // The default must equal a label in severityOptions for its cell to be highlighted when the
    // dialog opens.
    var selectedSeverity by rememberSaveable { mutableStateOf("CRÍTICA") }
    // An empty string means no photo is attached. Any other value is an absolute path and switches
    // the capture button to its attached state.
    var attachedPhotoPath by rememberSaveable { mutableStateOf("") }
    // This is kept as a MutableState object rather than a delegated var so it can be passed to the
    // helper functions, which write it before launching the camera. A File is Serializable, so
    // rememberSaveable can store it.
    val photoFileState = rememberSaveable { mutableStateOf<File?>(null) }

    // Callback al terminar la cámara del móvil
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val file = photoFileState.value
        // A photo is accepted only when the camera reports success and the file exists with a
        // non-zero length. For example, a success result with a 0-byte file goes to the else
        // branch.
        if (success && file != null && file.exists() && file.length() > 0L) {
            // Storing the absolute path sets hasPhoto, which swaps the button icon and text and
            // shows the path strip.
            attachedPhotoPath = file.absolutePath
            Toast.makeText(context, "Foto guardada en el teléfono", Toast.LENGTH_SHORT).show()
        } else {
            // The reserved file is removed on any rejection, so a cancelled or empty capture does
            // not stay in the evidencias folder.
            if (file != null) file.delete()
            // The toast appears only when the camera reported failure. A success result with a
            // missing or empty file is discarded silently.
            if (!success) {
                Toast.makeText(context, "No se sacó la foto", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // This launcher's result arrives only after openCamera finds that the CAMERA permission has
    // not been granted yet.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Once permission is granted, flow continues into the same capture path used when the
            // permission was already held.
            openCameraWithPermission(context, takePictureLauncher, photoFileState)
        } else {
            // A denial leaves the form and any attached photo unchanged.
            Toast.makeText(context, "Sin permiso de cámara no se puede sacar la foto", Toast.LENGTH_LONG).show()
        }
    }

    // Reporte retenido en memoria; este diálogo no lo lee ni lo escribe
    var submittedReport by remember { mutableStateOf<IncidentReport?>(null) }

    // The list order sets the grid layout, two per row, so reordering moves cells between rows.
    val categoryOptions = listOf(
        "INTRUSIÓN PERIMETRAL",
        "VEHÍCULO SOSPECHOSO",
        "ACTIVACIÓN ALARMA LOTE",
        "CORTE / ALERTA BOYERO ELÉCTRICO",
        "INGRESO NO AUTORIZADO",
        "RUIDO MOLESTO / DESORDEN",
        "EMERGENCIA MÉDICA"
    )

    // Each label is paired with the color used for its border, tinted fill and text when selected.
    // ALTA uses an inline color value instead of a theme color.
    val severityOptions = listOf(
        "BAJA" to tacticalGreenActive,
        "MEDIA" to tacticalAmberWarning,
        "ALTA" to Color(0xFFFFA500), // Naranja
        "CRÍTICA" to tacticalRedAlert
    )

    // The time is computed once when the dialog enters composition. It is not saved, so it shows
    // when the dialog opened and is taken again after activity recreation. The formatter's zone is
    // set to UTC, so the string is UTC whatever the device zone is, and HH gives a 24-hour clock.
    val currentTime = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()) }

    // Calcular Hash SHA-256 en Vivo de manera reactiva y criptográficamente válida
    val liveHashSha256 = remember(title, description, lotLocation, operator.userId) {
        // The fields are joined with '|' in a fixed order. For example, userId "u1", title "A", an
        // empty lot and description "B" give "u1|A||B". Category, severity and photo are not part
        // of the input, so changing them leaves the hash the same.
        val rawInfo = "${operator.userId}|$title|$lotLocation|$description"
        // Kotlin's toByteArray defaults to UTF-8, so accented letters such as Í add two bytes each
        // to the digest input.
        val bytes = rawInfo.toByteArray()
        // A new MessageDigest is created on each recompute, so no digest state carries over
        // between keystrokes.
        val digest = MessageDigest.getInstance("SHA-256")
        // SHA-256 always returns 32 bytes, whatever the input length, including an empty input.
        val hashBytes = digest.digest(bytes)
        // Each byte becomes two lowercase hex digits. The formatter treats a negative Byte as
        // unsigned, so -1 becomes "ff". The 32 bytes therefore give 64 characters.
        hashBytes.joinToString("") { "%02x".format(it) }
    }

    // A back press or an outside tap calls onDismiss just as the close and cancel buttons do.
    // Turning off the platform default width lets the Surface size itself against the full window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The surface takes 95% of the window width and 92% of its height. The border uses the
        // same rounded shape as the clip, so the outline follows the corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, tacticalCyanAccent.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                .testTag("tactical_incident_dialog"),
            color = tacticalDarkBackground
        ) {
            // The vertical order is header, divider, weighted scroll area, divider and buttons.
            // The weight on the scroll area is what keeps the buttons on screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // 1. Encabezado del diálogo (Cabecera del Libro de Novedades)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A red dot sits next to the dialog title on the left, while SpaceBetween in
                    // the parent row pushes the close button to the right.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(tacticalRedAlert)
                        )
                        Text(
                            text = "LIBRO DE NOVEDADES & INCIDENCIAS",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 0.5.sp
                        )
                    }

                    // Closing here calls onDismiss without calling onSubmitReport.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .size(36.dp)
                            .testTag("close_incident_dialog_btn")
                    ) {
                        // The close mark is drawn as a text glyph rather than a vector icon.
                        Text(text = "✕", color = Color.White, fontSize = 18.sp)
                    }
                }

                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = tacticalCardBorder
                )

                // 2. Contenedor Desplazable del formulario
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Bloque A: Credenciales y timestamp
                    TacticalCard(
                        title = "Credenciales del Autor & Timestamp Automatizado",
                        badgeText = "SELLO CRIPTOGRÁFICO",
                        accentColor = tacticalCyanAccent
                    ) {
                        // The values in this block are read-only: three come from the operator and
                        // one from currentTime captured at open.
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Each row pairs a grey label on the left with a value pushed to
                                // the right edge by SpaceBetween.
                                Text("OPERADOR:", color = tacticalTextSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                // The userId shown here is the same value placed first in the hash
                                // input.
                                Text(
                                    text = "${operator.fullName} (${operator.userId})",
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The perimeter comes straight from the operator and is neither
                                // editable nor hashed.
                                Text("PUESTO / PERÍMETRO:", color = tacticalTextSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                Text(
                                    text = operator.assignedPerimeter,
                                    color = tacticalCyanAccent,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The radio channel is display-only and is not passed to
                                // onSubmitReport.
                                Text("CANAL RADIO TÁCTICO:", color = tacticalTextSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                Text(
                                    text = operator.radioChannel,
                                    color = tacticalGreenActive,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text("TIMESTAMP AUTOMÁTICO:", color = tacticalTextSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                // " UTC" is appended as literal text because the date pattern has
                                // no zone field.
                                Text(
                                    text = "$currentTime UTC",
                                    color = tacticalAmberWarning,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                    }

                    // Bloque B: Título Operativo
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The asterisk is only part of the label; the required check happens in
                        // the submit button.
                        Text(
                            text = "TÍTULO / ASUNTO DE LA INCIDENCIA *",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // Every keystroke replaces title, which changes a key of the hash remember
                        // and recomputes the fingerprint.
                        OutlinedTextField(
                            value = title,
                            onValueChange = { title = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("incident_title_input"),
                            placeholder = {
                                Text("Ej: Intento de ingreso por el perímetro", color = tacticalTextSecondary, fontSize = 12.sp)
                            },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = tacticalCardSurface,
                                unfocusedContainerColor = tacticalCardSurface,
                                focusedBorderColor = tacticalCyanAccent,
                                unfocusedBorderColor = tacticalCardBorder
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                    }

                    // Bloque C: Categorización de Incidencia
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A category is always selected, because there is a default and tapping a
                        // cell only switches the choice.
                        Text(
                            text = "CATEGORÍA OPERATIVA *",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // Grid simple de opciones
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // chunked(2) splits the 7 options into rows of 2, 2, 2 and 1. The
                            // single cell in the last row takes the full width, because its
                            // weight(1f) is the only weight in that row.
                            categoryOptions.chunked(2).forEach { rowItems ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Selection is found by comparing strings, so the highlighted
                                    // cell is whichever label equals selectedCategory.
                                    rowItems.forEach { item ->
                                        val isSelected = selectedCategory == item
                                        // Tapping a cell stores its label. The selected cell gets
                                        // a translucent blue fill and a cyan border.
                                        Surface(
                                            modifier = Modifier
                                                .weight(1f)
                                                .clickable { selectedCategory = item },
                                            shape = RoundedCornerShape(8.dp),
                                            color = if (isSelected) tacticalBluePrimary.copy(alpha = 0.35f) else tacticalCardSurface,
                                            border = borderStroke(
                                                if (isSelected) tacticalCyanAccent else tacticalCardBorder
                                            )
                                        ) {
                                            Text(
                                                text = item,
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                                color = if (isSelected) tacticalCyanAccent else tacticalTextSecondary,
                                                fontSize = 10.sp,
                                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Bloque D: Barrio Privado / Lote de Country / Terreno Residencial
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The label marks the lot as required, but the submit check accepts an
                        // empty lot.
                        Text(
                            text = "UBICACIÓN ESPECÍFICA / LOTE (BARRIO PRIVADO / COUNTRY) *",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // The lot input is single-line, and each change also recomputes the hash.
                        OutlinedTextField(
                            value = lotLocation,
                            onValueChange = { lotLocation = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("incident_lot_input"),
                            placeholder = {
                                Text("Ej: Lote 12 - Manzana B", color = tacticalTextSecondary, fontSize = 12.sp)
                            },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = tacticalCardSurface,
                                unfocusedContainerColor = tacticalCardSurface,
                                focusedBorderColor = tacticalCyanAccent,
                                unfocusedBorderColor = tacticalCardBorder
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                    }

                    // Bloque E: Nivel de Gravedad de la Novedad
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One severity is always selected, because there is a default and a tap
                        // only switches it.
                        Text(
                            text = "NIVEL DE SEVERIDAD *",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // The four severity cells share the row equally through weight(1f), so
                        // each takes a quarter of the width minus the 6dp gaps.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Destructuring splits each pair into its label and the color that
                            // marks it as selected.
                            severityOptions.forEach { (sevLabel, sevColor) ->
                                val isSelected = selectedSeverity == sevLabel
                                // A selected cell is filled with its own severity color at 25%
                                // alpha and gets a border in that full color.
                                Surface(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clickable { selectedSeverity = sevLabel },
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isSelected) sevColor.copy(alpha = 0.25f) else tacticalCardSurface,
                                    border = borderStroke(
                                        if (isSelected) sevColor else tacticalCardBorder
                                    )
                                ) {
                                    Box(
                                        modifier = Modifier.padding(vertical = 8.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The label takes the severity color only while selected,
                                        // and is grey otherwise.
                                        Text(
                                            text = sevLabel,
                                            color = if (isSelected) sevColor else tacticalTextSecondary,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Bloque F: Descripción detallada de la novedad
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The description is checked for non-blank text on submit, along with the
                        // title.
                        Text(
                            text = "DESCRIPCIÓN DETALLADA DE LA NOVEDAD *",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // The fixed 120dp height with singleLine off makes longer text scroll
                        // inside the field instead of growing the form.
                        OutlinedTextField(
                            value = description,
                            onValueChange = { description = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .testTag("incident_description_input"),
                            placeholder = {
                                Text("Describa lo sucedido con el mayor detalle posible", color = tacticalTextSecondary, fontSize = 12.sp)
                            },
                            singleLine = false,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = tacticalCardSurface,
                                unfocusedContainerColor = tacticalCardSurface,
                                focusedBorderColor = tacticalCyanAccent,
                                unfocusedBorderColor = tacticalCardBorder
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                    }

                    // Bloque G: Evidencia Fotográfica (Cámara)
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The photo section is optional, since submit does not check
                        // attachedPhotoPath.
                        Text(
                            text = "EVIDENCIA FOTOGRÁFICA / CÁMARA TÁCTICA",
                            color = tacticalTextSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        // The capture button fills the row, and the delete button appears beside
                        // it only when a photo is attached.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The attached state depends only on the stored path, not on whether
                            // the file still exists on disk.
                            val hasPhoto = attachedPhotoPath.isNotEmpty()
                            // The button starts a capture even when a photo is already attached. A
                            // successful new capture replaces the stored path.
                            OutlinedButton(
                                onClick = {
                                    try {
                                        // The try covers exceptions thrown while checking the
                                        // permission or launching the permission request.
                                        openCamera(context, cameraPermissionLauncher, takePictureLauncher, photoFileState)
                                    } catch (e: Exception) {
                                        // This toast covers failures that reach the click handler.
                                        // Failures inside openCameraWithPermission are handled
                                        // there with their own message.
                                        Toast.makeText(context, "No se pudo abrir la cámara del teléfono", Toast.LENGTH_LONG).show()
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("attach_photo_btn"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = if (hasPhoto) tacticalGreenActive else tacticalCyanAccent
                                ),
                                border = borderStroke(if (hasPhoto) tacticalGreenActive else tacticalCyanAccent)
                            ) {
                                // The icon and text switch on hasPhoto: a camera icon before
                                // capture, a check mark after.
                                Icon(
                                    imageVector = if (hasPhoto) Icons.Default.CheckCircle else Icons.Default.CameraAlt,
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    text = if (hasPhoto) "EVIDENCIA ADJUNTA" else "CAPTURAR FOTO",
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            // The delete button exists only while a path is stored.
                            if (hasPhoto) {
                                // Only the stored path is cleared here. The image file and
                                // photoFileState are left untouched.
                                IconButton(
                                    onClick = { attachedPhotoPath = "" },
                                    modifier = Modifier.size(36.dp)
                                ) {
                                    Text("🗑️", fontSize = 16.sp)
                                }
                            }
                        }

                        // The path strip uses the same condition as hasPhoto.
                        if (attachedPhotoPath.isNotEmpty()) {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(6.dp),
                                color = tacticalCardElevated,
                                border = borderStroke(tacticalGreenActive.copy(alpha = 0.5f))
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    // A small green camera icon marks the strip that shows the
                                    // attached file's path.
                                    Icon(
                                        imageVector = Icons.Default.PhotoCamera,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = tacticalGreenActive
                                    )
                                    // takeLast(32) shows the end of the path. A file named with a
                                    // 13-digit millisecond value is 27 characters, so the strip
                                    // reads "cias/evidencia_<millis>.jpg".
                                    Text(
                                        text = attachedPhotoPath.takeLast(32),
                                        color = tacticalGreenActive,
                                        fontSize = 10.sp,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }
                    }

                    // Vista en vivo del Hash SHA-256 bajo el formulario
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.Black.copy(alpha = 0.6f),
                        border = borderStroke(tacticalCardBorder)
                    ) {
                        Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            // The caption sits above the 64-character hex digest drawn below it.
                            Text(
                                text = "HASH SHA-256 EN VIVO (INTEGRIDAD DE REPORTE):",
                                color = tacticalTextSecondary,
                                fontSize = 9.sp,
                                fontFamily = FontFamily.Monospace
                            )
                            // With no wrap and one line, the 64-character digest can be cut at the
                            // right edge on narrow screens.
                            Text(
                                text = liveHashSha256,
                                color = tacticalCyanAccent,
                                fontSize = 9.sp,
                                fontFamily = FontFamily.Monospace,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                }

                // This divider separates the scrolling form from the fixed action row.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = tacticalCardBorder
                )

                // Botones finales del Diálogo
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel calls onDismiss directly and never calls onSubmitReport.
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .testTag("cancel_incident_report_btn"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = tacticalTextSecondary
                        ),
                        border = borderStroke(tacticalCardBorder)
                    ) {
                        // Cancel takes one third of the row width, because the submit button has
                        // twice its weight.
                        Text("CANCELAR", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }

                    // Submit performs the only validation in the dialog.
                    Button(
                        onClick = {
                            if (title.isNotBlank() && description.isNotBlank()) {
                                // Title, description and lot are trimmed, while the live hash is
                                // computed from the untrimmed text. A receiver that recomputes the
                                // fingerprint from these values gets a different digest whenever
                                // leading or trailing spaces were typed. An empty photo path means
                                // no evidence.
                                onSubmitReport(title.trim(), description.trim(), selectedCategory, lotLocation.trim(), selectedSeverity, attachedPhotoPath)
                                // The confirmation toast appears right after onSubmitReport
                                // returns.
                                Toast.makeText(context, "✅ Reporte guardado y enviado al panel N.A.D. (con huella SHA-256)", Toast.LENGTH_LONG).show()
                                // The dialog closes only on the valid branch, after the callback
                                // and the toast.
                                onDismiss()
                            } else {
                                // If the title or description is blank, the dialog stays open with
                                // all input kept. Whitespace-only text counts as blank.
                                Toast.makeText(context, "⚠️ Ingrese título y descripción", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier
                            .weight(2f)
                            .height(48.dp)
                            .testTag("submit_incident_report_btn"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = tacticalBluePrimary
                        )
                    ) {
                        // The plus icon and the label share the button content row.
                        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        // The label stays the same whether or not a photo is attached.
                        Text("REGISTRAR EN NOVEDADES", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Reserves a new file in the app's internal evidencias folder, records it in photoFileState, wraps
 * it in a FileProvider URI and starts the camera app on that URI. Every failure on this path is
 * caught and shown as a toast, so callers are never thrown an exception from here.
 */
private fun openCameraWithPermission(
    context: Context,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    photoFileState: MutableState<File?>
) {
    // The try spans directory creation, URI building and the launch, so any failure in these steps
    // ends in the same toast.
    try {
        // La foto se guarda en el almacenamiento interno de la app y se expone con FileProvider
        val appPhotosDir = File(context.filesDir, "evidencias")
        // The result of mkdirs is ignored. An existing folder is fine, and a folder that cannot be
        // created makes the later steps fail into the catch.
        appPhotosDir.mkdirs()
        // The name uses the current time in milliseconds, so two captures started in the same
        // millisecond would get the same file name.
        val photoFile = File(appPhotosDir, "evidencia_${System.currentTimeMillis()}.jpg")
        // The file is recorded before the launch because the TakePicture callback receives only a
        // boolean and reads this state to find the file.
        photoFileState.value = photoFile
        // The authority is the package name plus ".fotos". It must match a FileProvider declared
        // for the app whose paths cover files/evidencias, or getUriForFile throws, which lands in
        // the catch.
        val photoUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fotos",
            photoFile
        )
        // The camera app writes the image to this URI, and the outcome arrives in
        // takePictureLauncher's callback.
        takePictureLauncher.launch(photoUri)
    } catch (e: Throwable) {
        // Catching Throwable also covers errors, not just exceptions. photoFileState may already
        // point at the new file even though the launch failed.
        Toast.makeText(context, "No se pudo abrir la cámara", Toast.LENGTH_LONG).show()
    }
}

/**
 * Starts a photo capture. It opens the camera right away if the CAMERA permission is held;
 * otherwise it requests the permission and lets cameraPermissionLauncher's callback continue on a
 * grant.
 */
private fun openCamera(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    photoFileState: MutableState<File?>
) {
    // The check runs at click time, so a permission granted or revoked in system settings takes
    // effect on the next tap.
    val hasPermission = ContextCompat.checkSelfPermission(
        context, Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED
    // With the permission already held, no request dialog is shown and the camera opens directly.
    if (hasPermission) {
        // The same helper is used here and in the grant callback, so both paths reserve the file
        // and launch the camera the same way.
        openCameraWithPermission(context, takePictureLauncher, photoFileState)
    } else {
        // Sin permiso de cámara se solicita antes de abrirla
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
