/*
 * Renders the tactical camera screen as one scrolling list with four sections: a drawn viewfinder
 * box with an on-screen data overlay, a photo-evidence card, the bodycam procedure controls and
 * the bodycam evidence records, fed by flows collected from the view model. The GPS fix, a
 * once-per-second clock and the chosen filter form an OSD stamp. That stamp is drawn over the
 * viewfinder and, on capture, passed into model.submitIncidentReportWithPhoto. The returned report
 * supplies the id, timestamp, hash and position of a ForensicPhotoEvidence entry, kept in
 * screen-local state and listed newest first. Bodycam actions reach the view model through
 * callbacks, and their effects come back only through the collected flows.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.BodycamEvidenceRecord
import com.example.ui.components.BodycamProcedureControlCard
import com.example.ui.components.TacticalCard
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalCardBorder
import com.example.ui.theme.TacticalCardElevated
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalTextMuted
import com.example.ui.theme.TacticalTextSecondary
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The stand-in viewfinder has no optics, so every capture is at the base zoom.
private const val CAMERA_ZOOM = "1.0x"

/**
 * Cámara táctica: visor con filtro y datos OSD, evidencia fotográfica sellada con SHA-256 y el
 * procedimiento de bodycam con sus registros de evidencia. La cámara del equipo no se puede usar
 * aquí: el visor es un recuadro que la reemplaza y lo dice arriba.
 */
@Composable
fun TacticalCameraScreen(model: TacticalSecurityViewModel) {
    val context = LocalContext.current
    // Each collectAsState subscribes while the composable is active and recomposes the screen when
    // its flow emits, so the OSD, the bodycam card and the record list follow the values held by
    // the view model.
    val gps by model.gpsLocationData.collectAsState()
    val bodycamState by model.bodycamState.collectAsState()
    val featureFlags by model.featureFlags.collectAsState()
    val evidenceRecords by model.bodycamEvidenceRecords.collectAsState()

    // filter, notes and photoEvidence live only in remember, so they start over as STANDARD, empty
    // text and an empty list each time the screen re-enters composition or the activity is
    // recreated.
    var filter by remember { mutableStateOf(TacticalCameraFilter.STANDARD) }
    var notes by remember { mutableStateOf("") }
    val photoEvidence = remember { mutableStateListOf<ForensicPhotoEvidence>() }
    // Seeded with the current time so the first frame shows a clock before the effect below has
    // run.
    var clock by remember { mutableStateOf(osdClock()) }
    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves. The 1000 ms delay matches the seconds resolution of osdClock, so the visible time
    // advances about once a second.
    LaunchedEffect(Unit) {
        while (true) {
            clock = osdClock()
            delay(1000)
        }
    }
    // Without a lock the stamp reads SIN FIX instead of coordinates. String.format uses the
    // default locale, so a latitude of 40.4167754 prints as 40.41678, with a decimal comma on
    // locales that use one.
    val osdGps = if (gps.isGpsLocked) {
        "GPS: %.5f, %.5f · ALT %.1f m · ±%.1f m".format(gps.latitude, gps.longitude, gps.altitudeMeters, gps.accuracyMeters)
    } else {
        "GPS: SIN FIX"
    }

    // The header, viewfinder, photo card and bodycam card are single items, and only the bodycam
    // records are lazy items.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Column(modifier = Modifier.padding(vertical = 4.dp)) {
                Text(
                    "N.A.D. CÁMARA TÁCTICA",
                    color = TacticalCyanAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.2.sp
                )
                Text("Evidencia Fotográfica y Bodycam", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }

        // --- Stand-in viewfinder: a dark box tinted by the filter, with the OSD data ---
        item {
            // clip comes first so both backgrounds are cut to the rounded corners. bgOverlay is
            // painted over the black layer, and the border uses the same 12 dp shape so it follows
            // the clipped edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black)
                    .background(filter.bgOverlay)
                    .border(borderStroke(filter.tintColor, 2.dp), RoundedCornerShape(12.dp))
            ) {
                Text(
                    "VISOR SIMULADO: reemplaza a la cámara del equipo, que no está disponible",
                    modifier = Modifier.align(Alignment.TopStart).padding(10.dp),
                    color = filter.tintColor,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Icon(
                    Icons.Default.CenterFocusStrong,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center).size(40.dp),
                    tint = filter.tintColor.copy(alpha = 0.7f)
                )
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(10.dp)) {
                    // These three lines use the same osdGps, clock, filter and zoom values as the
                    // capture stamp, so the drawn overlay matches what a capture stores.
                    listOf(osdGps, "HORA: $clock", "FILTRO: ${filter.title} · ZOOM $CAMERA_ZOOM").forEach { line ->
                        Text(line, color = filter.tintColor, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }

        // --- Filter and photo capture ---
        item {
            TacticalCard(title = "Evidencia Fotográfica Forense", subtitle = filter.title, badgeText = "${photoEvidence.size} CAPTURAS") {
                // chunked(2) lays the chips out two per row. With an odd count the last row holds
                // one chip, whose weight(1f) stretches it across the row; five filters give rows
                // of 2, 2 and 1.
                TacticalCameraFilter.values().toList().chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        pair.forEach { option ->
                            FilterChip(
                                selected = filter == option,
                                onClick = { filter = option },
                                modifier = Modifier.weight(1f),
                                label = { Text(option.title, fontSize = 10.sp) }
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = notes,
                    onValueChange = { notes = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Notas de la evidencia", fontSize = 11.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                // The trimmed notes are joined to the OSD stamp with " | " after blank parts are
                // dropped; the stamp is never blank, so empty notes leave only the stamp. A
                // position counts as missing only when gpsLat and gpsLng are both exactly 0.0, so
                // (40.4, 0.0) is still located. Only then is the altitude copied from the current
                // gps state. The entry goes in at index 0 so the list reads newest first, and
                // notes are cleared after the entry has copied them.
                Button(
                    onClick = {
                        // The report seals the OSD stamp with SHA-256 and goes to the panel.
                        val report = model.submitIncidentReportWithPhoto(
                            title = "EVIDENCIA FOTOGRÁFICA: ${filter.title}",
                            description = listOf(notes.trim(), "$osdGps | HORA $clock | FILTRO ${filter.title} | ZOOM $CAMERA_ZOOM")
                                .filter { it.isNotBlank() }.joinToString(" | "),
                            photoUri = "",
                            severity = "MEDIA",
                            category = "EVIDENCIA FOTOGRÁFICA"
                        )
                        // The report holds a position only for a valid fix; the evidence keeps the same.
                        val located = report.gpsLat != 0.0 || report.gpsLng != 0.0
                        photoEvidence.add(
                            0,
                            ForensicPhotoEvidence(
                                evidenceId = report.reportId,
                                timestamp = report.timestamp,
                                sha256Hash = report.forensicHash,
                                latitude = report.gpsLat,
                                longitude = report.gpsLng,
                                altitudeMeters = if (located) gps.altitudeMeters else 0.0,
                                filterUsed = filter,
                                zoomLevel = CAMERA_ZOOM,
                                notes = notes.trim()
                            )
                        )
                        notes = ""
                        Toast.makeText(context, "Evidencia ${report.reportId} sellada con SHA-256", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = TacticalCyanAccent)
                ) {
                    Text("CAPTURAR EVIDENCIA (SELLO SHA-256)", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                // Rows are composed eagerly inside the card item, one per capture in list order,
                // so the newest capture appears directly under the button.
                photoEvidence.forEach { evidence -> PhotoEvidenceRow(evidence) }
            }
        }

        // --- Bodycam procedure ---
        item {
            // Every callback forwards straight to the view model and keeps no local state. Results
            // come back only through bodycamState and featureFlags, and the coverage value picked
            // on the card reaches setBodycamCoverage unchanged.
            BodycamProcedureControlCard(
                bodycamState = bodycamState,
                featureFlags = featureFlags,
                onStartProcedure = { model.startBodycamProcedure(it) },
                onStopProcedure = { model.stopBodycamProcedure() },
                onToggleVestLock = { model.toggleVestLock() },
                onSimulateCoverageChange = { model.setBodycamCoverage(it) }
            )
        }

        item {
            Text(
                "REGISTROS DE EVIDENCIA BODYCAM",
                modifier = Modifier.padding(top = 8.dp),
                color = TacticalCyanAccent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
        // Records appear as lazy items in the order the flow emits them; an empty list leaves only
        // the heading above.
        items(evidenceRecords) { record -> BodycamRecordRow(record) }
    }
}

/**
 * A new SimpleDateFormat is built on every call, so no formatter instance is shared between calls.
 * Locale.US keeps ASCII digits whatever the device language, and the pattern gives a 24-hour time
 * with second resolution.
 */
private fun osdClock(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

@Composable
private fun PhotoEvidenceRow(evidence: ForensicPhotoEvidence) {
    // The border uses the tint of the filter stored with the capture, not the current selection,
    // so each row keeps its own color after the filter changes.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = TacticalCardElevated,
        border = borderStroke(evidence.filterUsed.tintColor)
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("${evidence.evidenceId} · ${evidence.timestamp}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            Text("${evidence.filterUsed.title} · ZOOM ${evidence.zoomLevel}", color = evidence.filterUsed.tintColor, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            // Coordinates print even for an unlocated capture, which then shows 0.00000, 0.00000
            // and ALT 0.0 because of how the capture filled them in.
            Text(
                "GPS: %.5f, %.5f · ALT %.1f m".format(evidence.latitude, evidence.longitude, evidence.altitudeMeters),
                color = TacticalTextSecondary,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
            // The notes line is left out when the capture had no notes, so the row shrinks to four
            // lines.
            if (evidence.notes.isNotBlank()) {
                Text(evidence.notes, color = TacticalTextSecondary, fontSize = 11.sp)
            }
            Text("SHA-256: ${evidence.sha256Hash}", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

@Composable
private fun BodycamRecordRow(record: BodycamEvidenceRecord) {
    // Every field is shown exactly as the record supplies it, and syncStatus is always drawn in
    // the active green whatever its text says.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = TacticalCardElevated,
        border = borderStroke(TacticalCardBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(record.recordId, modifier = Modifier.weight(1f), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                Text(record.syncStatus, color = TacticalGreenActive, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            }
            Text(record.title, color = TacticalTextSecondary, fontSize = 11.sp)
            // fileSizeMb is rounded to one decimal in the default locale, so 12.34 shows as 12.3.
            // startedAt, durationFormatted and gpsCoordinates are printed as given.
            Text(
                "${record.startedAt} · ${record.durationFormatted} · ${"%.1f".format(record.fileSizeMb)} MB · ${record.gpsCoordinates}",
                color = TacticalTextMuted,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
            Text("SHA-256: ${record.sha256Checksum}", color = TacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
        }
    }
}
