/*
 * Draws a flat local plot rather than map tiles. The current position is fixed at the centre, each
 * access point is placed by its offset in metres from it, and a fixed grid, the coordinates and a
 * legend are added. Degrees become metres through a latitude-dependent factor, the farthest point
 * sets the scale, and the alert flag turns the marker, the label and the border red.
 */
package com.example.ui.components

// Stand-in for a map: no map SDK or tiles can run here, so this view draws the points it is given
// plainly (the current position in the centre, the access points around it, to scale, on a grid).

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextSecondary
import kotlin.math.abs
import kotlin.math.cos

/**
 * Posición actual ([latitude], [longitude]) y puntos de acceso (nombre, lat, lng). Con
 * [isAlertActive] la posición y el borde se pintan en rojo.
 */
@Composable
fun TacticalGoogleMapView(
    latitude: Double,
    longitude: Double,
    modifier: Modifier = Modifier,
    isAlertActive: Boolean = false,
    accessPoints: List<Triple<String, Double, Double>> = emptyList(),
    label: String = "Mapa táctico"
) {
    val posColor = if (isAlertActive) tacticalRedAlert else tacticalCyanAccent
    // Metros por grado alrededor de la posición actual.
    val mLat = 111_320.0
    // A degree of longitude shrinks with the cosine of latitude: at 60° it is 111,320 × 0.5 =
    // 55,660 m, while a degree of latitude stays 111,320 m.
    val mLng = 111_320.0 * cos(Math.toRadians(latitude))
    // The range is the largest north–south or east–west offset of any point, never under 100 m.
    // With no points it is 100 m, and a point 0.002° north gives about 222.6 m.
    val alcanceM = (accessPoints.maxOfOrNull { maxOf(abs(it.second - latitude) * mLat, abs(it.third - longitude) * mLng) } ?: 0.0)
        .coerceAtLeast(100.0)
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = tacticalDarkBackground,
        border = borderStroke(if (isAlertActive) tacticalRedAlert else tacticalCardBorder)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(label, color = posColor, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            Box(modifier = Modifier.fillMaxWidth().height(180.dp).padding(vertical = 6.dp).background(tacticalDarkBackground)) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val centro = Offset(size.width / 2, size.height / 2)
                    // This sets pixels per metre so the range spans 85% of half the shorter side.
                    // On a 300 px tall canvas with a 100 m range that is 127.5 / 100 = 1.275 px
                    // per metre, which keeps every point on the canvas.
                    val escala = (minOf(size.width, size.height) / 2 * 0.85f) / alcanceM.toFloat()
                    // Four lines per axis split the canvas into fifths; the grid does not follow
                    // the metre scale.
                    for (i in 1..4) {
                        drawLine(tacticalCardBorder, Offset(size.width * i / 5, 0f), Offset(size.width * i / 5, size.height))
                        drawLine(tacticalCardBorder, Offset(0f, size.height * i / 5), Offset(size.width, size.height * i / 5))
                    }
                    // The latitude offset is subtracted on y because canvas y grows downward,
                    // which keeps north at the top. Each point is a 10 px square centred on its
                    // position.
                    accessPoints.forEach { (_, lat, lng) ->
                        val p = Offset(
                            centro.x + ((lng - longitude) * mLng).toFloat() * escala,
                            centro.y - ((lat - latitude) * mLat).toFloat() * escala
                        )
                        drawRect(tacticalAmberWarning, topLeft = p - Offset(5f, 5f), size = Size(10f, 10f))
                    }
                    // The halo and the dot are drawn after the access points, so the position
                    // stays on top if a point falls at the centre.
                    drawCircle(posColor.copy(alpha = 0.25f), radius = 22f, center = centro)
                    drawCircle(posColor, radius = 8f, center = centro)
                }
                // String.format uses the default locale. Under a locale with a decimal comma, the
                // comma between the two numbers and the commas inside them look the same.
                Text(
                    "%.5f, %.5f".format(latitude, longitude),
                    modifier = Modifier.align(Alignment.BottomEnd),
                    color = tacticalTextSecondary,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
            accessPoints.forEach { (nombre, lat, lng) ->
                Text("■ $nombre (%.5f, %.5f)".format(lat, lng), color = tacticalAmberWarning, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
