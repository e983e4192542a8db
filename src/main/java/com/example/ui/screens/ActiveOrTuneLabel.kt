/*
 * Renders a short bold label inside a Row as a composable function object, choosing its text and
 * color from one flag fixed at construction.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class ActiveOrTuneLabel(
    private val isCurrent: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(rowScope: RowScope) {
        Text(
            text = if(isCurrent) "ACTIVO" else "SINTONIZAR",
            color = if(isCurrent) Color.Black else Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
