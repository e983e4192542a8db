package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.borderStroke
import com.example.ui.theme.TacticalAmberWarning
import com.example.ui.theme.TacticalCyanAccent
import com.example.ui.theme.TacticalDarkBackground
import com.example.ui.theme.TacticalGreenActive
import com.example.ui.theme.TacticalRedAlert

/**
 * Dot colour, label and label colour each repeat the same isSilenced check, so all three always
 * switch together. A change to one condition must be copied to the other two.
 */
@Composable
fun RadioStatusIndicator(guardActiveState: State<Boolean>) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(if (isSilenced(guardActiveState)) TacticalRedAlert else TacticalGreenActive)
        )
        Text(
            text = if (isSilenced(guardActiveState)) "SILENCIO RADIO" else "ENLACE QAP",
            color = if (isSilenced(guardActiveState)) TacticalRedAlert else TacticalGreenActive,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

@Composable
fun LazyItemScope.RadioChannelItem(
    isTxActiveState: State<Boolean>,
    isMonitoringState: State<Boolean>,
    isGuardedState: State<Boolean>,
    rssiState: State<Int>,
    txProgressState: State<Int>
) {
    // Transmit takes priority over monitoring for the border highlight
    val borderColor = when {
        isAlertActive(isTxActiveState) -> TacticalRedAlert
        // Amber applies only when not transmitting. Cyan is the idle border when neither check
        // holds.
        isWarningActive(isMonitoringState) -> TacticalAmberWarning
        else -> TacticalCyanAccent
    }

    // The border colour is worked out before the Surface, so a single borderStroke call serves all
    // three states.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = TacticalDarkBackground,
        border = borderStroke(borderColor)
    ) {
        // The three Boolean states are passed by position and share one type, so a swapped
        // argument still compiles. Guarded comes first here, unlike the parameter order above.
        radioChannelItemContent(
            isGuardedState,
            isTxActiveState,
            isMonitoringState,
            rssiState,
            txProgressState
        )
    }
}
