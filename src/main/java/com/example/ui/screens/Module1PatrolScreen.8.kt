package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.PatrolLog
import com.example.model.SyncStatus
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalAmberWarning
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalTextMuted

/**
 * Draws one patrol log card: the checkpoint with its sync badge, then the code, method and time,
 * then the hash.
 */
@Composable
private fun PatrolLogItem(log: PatrolLog) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tacticalCardElevated,
        border = borderStroke(tacticalCardBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(log.checkpointName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Only SYNCED gets the green "sent" badge. Every other status shows amber "saved
                // on the phone", so any future status will also read as stored locally.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = (if (log.syncStatus == SyncStatus.SYNCED) tacticalGreenActive else tacticalAmberWarning).copy(alpha = 0.15f)
                ) {
                    Text(
                        text = if (log.syncStatus == SyncStatus.SYNCED) "ENVIADO AL PANEL" else "GUARDADO EN EL TELÉFONO",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = if (log.syncStatus == SyncStatus.SYNCED) tacticalGreenActive else tacticalAmberWarning,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The time text comes from the end of verifiedAt. A value ending in "T14:32:05Z" shows
            // as "14:32:05". Shorter strings are cut without error, and an empty one shows
            // nothing.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("${log.checkpointCode} • ${log.verificationMethod}", color = tacticalCyanAccent, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                // Last nine characters of the timestamp, minus its final character
                Text(log.verifiedAt.takeLast(9).dropLast(1), color = tacticalTextMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // maxLines = 1 keeps a long hash from growing the card. The overflowing part is cut
            // off, not wrapped.
            Text("SHA-256: ${log.tamperProofHash}", color = tacticalTextMuted, fontSize = 9.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
        }
    }
}
