/*
 * Builds the framed card that module panels sit in: a rounded surface whose border blends the
 * accent into the theme's border colour, a header row with the title, an optional monospace
 * subtitle and an optional tinted badge, and the caller's content stacked below in the same
 * column. The borderStroke helper gives the card, its badge and other components one way to build
 * a border, at 1.dp unless a width is passed.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalTextPrimary
import com.example.ui.theme.tacticalTextSecondary

/** Borde fino de las tarjetas y paneles tácticos. */
fun borderStroke(color: Color, width: Dp = 1.dp): BorderStroke = BorderStroke(width, color)

/**
 * Tarjeta base de los módulos: título (y subtítulo) con un distintivo opcional a la derecha, y el
 * contenido debajo. El color de acento tiñe el título y el borde.
 */
@Composable
fun TacticalCard(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    badgeText: String? = null,
    accentColor: Color = tacticalCyanAccent,
    badgeColor: Color = accentColor,
    content: @Composable ColumnScope.() -> Unit
) {
    // The border is the accent at 45% alpha laid over tacticalCardBorder. Over an opaque border
    // colour, each channel comes out as 0.45 × accent + 0.55 × border, so the edge reads as a
    // muted accent rather than the full colour.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = tacticalCardSurface,
        border = borderStroke(accentColor.copy(alpha = 0.45f).compositeOver(tacticalCardBorder))
    ) {
        // content() runs inside this same Column, so the 10.dp gap falls between the header row
        // and every item the caller emits, not just once below the header.
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // weight(1f) gives the title block all the width the badge leaves, so a long title
                // wraps instead of pushing the badge off the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, color = tacticalTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (subtitle != null) {
                        Text(subtitle, color = tacticalTextSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    }
                }
                // A null badgeText hides the badge. When badgeColor is not set it follows
                // accentColor, and it is drawn as a 15% fill inside a full-strength border, with
                // text in the same colour.
                if (badgeText != null) {
                    Surface(shape = RoundedCornerShape(4.dp), color = badgeColor.copy(alpha = 0.15f), border = borderStroke(badgeColor)) {
                        Text(
                            badgeText,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = badgeColor,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
            content()
        }
    }
}
