package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.service.VhfChannel
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardElevated
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalDarkBackground
import com.example.ui.viewmodel.TacticalSecurityViewModel

/** One entry of the VHF channel row; a channel counts as muted when it is muted itself or global silence is on. */
@Composable
internal fun LazyItemScope.RadioVhfChannelItem(
    items: List<VhfChannel>,
    index: Int,
    viewModel: TacticalSecurityViewModel,
    currentChannel: State<VhfChannel>,
    mutedChannels: State<Set<String>>,
    isGlobalSilence: State<Boolean>
) {
    // The index must lie within items, or this throws.
    val channel = items[index]
    // Selection is matched by id, so a channel object with other fields but the same id still
    // shows as selected.
    val isSelected = channel.id == currentChannel.value.id
    // Global silence overrides the per-channel set; muting only greys the name line, while the
    // selection colours stay as they are.
    val isMuted   = mutedChannels.value.contains(channel.id) || isGlobalSilence.value
    // The click lambda is kept across recompositions and rebuilt only when the view model or
    // channel changes, so a click never switches to a stale channel id.
    val onClick = remember(viewModel, channel) {
        { viewModel.switchVhfChannel(channel.id) }
    }
    // The test tag follows the id, for example id 16 gives "channel_item_16".
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(160.dp)
            .testTag("channel_item_${channel.id}"),
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) tacticalCardElevated else tacticalDarkBackground,
        border = borderStroke(if (isSelected) tacticalCyanAccent else tacticalCardBorder)
    ) {
        Column(
            modifier = Modifier.padding(10.dp)
        ) {
            Text(
                text = "CH${channel.id}",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (isSelected) tacticalCyanAccent else Color.White,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = channel.name,
                style = MaterialTheme.typography.labelSmall,
                color = if (isMuted) Color.Gray else Color.White,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = "${channel.frequencyMHz} MHz",
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray,
                fontSize = 10.sp
            )
        }
    }
}
