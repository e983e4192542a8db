package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TacticalRedAlert

// Shared button contents for the tactical vest lock overlay.
object ComposableSingletonsTacticalVestLockOverlay {
/**
 * Captures nothing, so this one instance can serve every recomposition. The inner Row keeps the
 * dot and label 6.dp apart whatever arrangement the outer row uses.
 */
internal val `lambda$65104045`: @Composable RowScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The dot shares TacticalRedAlert with the label beside it.
        Box(modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(TacticalRedAlert))
        Text("DETENER PROCEDIMIENTO (GESTO 1/2)", color = TacticalRedAlert, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}

internal val `lambda$-920562518`: @Composable RowScope.() -> Unit = {
    Text(
        text = "CANCELAR",
        color = Color.White,
        fontSize = 10.sp,
        fontFamily = FontFamily.Monospace
    )
}

/**
 * Matches the cancel label's size, colour and font; only the Black weight sets this confirm label
 * apart.
 */
internal val `lambda$414156268`: @Composable RowScope.() -> Unit = {
    Text(
        text = "SÍ, FINALIZAR",
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
        fontFamily = FontFamily.Monospace
    )
}
}
