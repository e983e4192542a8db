package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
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
import com.example.service.VhfTransmission
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.theme.tacticalTextMuted
import kotlin.ranges.coerceAtLeast
import kotlin.text.substringBefore

/**
 * Shows one transmission as a header row, a content panel and a waveform row with a play button.
 * isAlert swaps the green and cyan accents for the red alert colour.
 */
@Composable
fun VhfTransmissionCard(
    transmission: VhfTransmission,
    isAlert: Boolean,
    onPlayTranscripted: () -> Unit
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Sender and timestamp header
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(if (isAlert) tacticalRedAlert else tacticalGreenActive)
                )
                Text(
                    text = transmission.senderName,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "(${transmission.senderRole})",
                    color = tacticalTextMuted,
                    fontSize = 10.sp
                )
            }
            // The timestamp is shown as given, in monospace so digits line up from card to card.
            Text(
                text = transmission.timestamp,
                color = tacticalTextMuted,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // Transmission content
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = tacticalDarkBackground,
            shape = RoundedCornerShape(6.dp)
        ) {
            // The same isAlert value is passed through, so the content panel's styling matches the
            // card's status colour.
            vhfTransmissionCardContent(
                transmission = transmission,
                isAlert = isAlert
            )
        }

        // Audio waveform & playback
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Waveform bars
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // Each amplitude is scaled by 20 to get the bar height in dp, so 0.5 gives 10.dp.
                // Any height under 4.dp is raised to 4.dp, so zero or tiny amplitudes still draw a
                // visible bar the same size as its width. One bar is drawn per sample, and an
                // empty waveform draws none.
                transmission.audioWaveform.forEach { amp ->
                    val barHeight = (amp * 20).dp
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .height(barHeight.coerceAtLeast(4.dp))
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (isAlert) tacticalRedAlert else tacticalCyanAccent)
                    )
                }
                Spacer(modifier = Modifier.width(6.dp))
                // substringBefore keeps only the text before the first colon, so "Ch 16: Harbor"
                // shows as "Ch 16". A name without a colon is shown whole.
                Text(
                    text = "${transmission.durationSeconds}s | ${transmission.channelName.substringBefore(':')}",
                    color = tacticalTextMuted,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace
                )
            }

            // The waveform row takes the leftover width through weight(1f), which keeps this 28.dp
            // circular button pinned to the end of the row.
            IconButton(
                onClick = onPlayTranscripted,
                modifier = Modifier
                    .size(28.dp)
                    .background(tacticalCardElevated, CircleShape)
            ) {
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = "Play Radio Audio",
                    tint = tacticalCyanAccent,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
