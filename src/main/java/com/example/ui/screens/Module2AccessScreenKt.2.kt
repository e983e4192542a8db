package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.AccessRecordDetails
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent

// Button content of the lock toggle: lock icon when locked, fingerprint otherwise.
@Composable
fun RowScope.LockToggleContent(isLocked: State<Boolean>) {
    // Reading isLocked.value here subscribes this composable, so icon, tint and label recompose
    // together when the state flips.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // No content description: the text beside the icon already carries the label, so screen
        // readers announce the state once.
        Icon(
            imageVector = if (isLocked.value) Icons.Default.Lock else Icons.Default.Fingerprint,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (isLocked.value) tacticalAmberWarning else Color.Black
        )
        Text(
            text = if (isLocked.value) "BLOQUEAR" else "DESBLOQUEAR",
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            color = if (isLocked.value) tacticalAmberWarning else Color.Black
        )
    }
}

/**
 * Full-width card for one access record; taps are handled by the content.
 */
@Composable
fun ExtendedAccessRecordItem(details: AccessRecordDetails, onClick: () -> Unit) {
    // Records of people currently on the premises get a highlighted border
    val isAdmitted = details.status == "ADMITIDO_EN_PREDIO"
    val shape = RoundedCornerShape(10.dp)

    Surface(
        modifier = Modifier
            .fillMaxWidth(),

        shape = shape,
        color = tacticalCardElevated,
        border = borderStroke(if (isAdmitted) tacticalCyanAccent.copy(alpha = 0.5f) else tacticalCardBorder)
    ) {
        // The admitted flag is passed down so the content's styling follows the same status check
        // as the border.
        ExtendedAccessRecordItemContent(details, isAdmitted, onClick)
    }
}
