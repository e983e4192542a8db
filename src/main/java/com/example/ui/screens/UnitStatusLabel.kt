/*
 * Composable function object that prints a tracked unit's status string as small bold monospace
 * text with padding around it.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.service.TrackedUnit
import com.example.ui.theme.tacticalGreenActive

class UnitStatusLabel(
    private val unit: TrackedUnit
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        val status = unit.status
        // Only the exact string "RESPUESTA_ALARMA" is drawn in white; every other status,
        // including an empty one, uses the theme's active green. No background is set here, so
        // color alone separates the two cases.
        val statusColor = if(unit.status == "RESPUESTA_ALARMA") Color.White else tacticalGreenActive
        Text(
            text = status, 
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), 
            color = statusColor, 
            fontSize = 9.sp, 
            fontWeight = FontWeight.Bold, 
            fontFamily = FontFamily.Monospace
        )
    }
}
