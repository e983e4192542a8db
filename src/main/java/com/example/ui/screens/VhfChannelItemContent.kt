/*
 * Draws one VHF channel card in a lazy list. It takes the channel at the given index and reads the
 * muted set, global silence and current channel from the shared State holders. From these it
 * decides whether the card is muted and whether it is active. It then wraps VhfChannelCardBody in
 * a full-width rounded Surface, with a cyan border for the current channel.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.service.VhfChannel
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlin.jvm.internal.Lambda

class VhfChannelItemContent(private val items: List<VhfChannel>, private val vhfMutedChannelsDelegate: State<Set<String>>, private val vhfIsGlobalSilenceDelegate: State<Boolean>, private val vhfCurrentChannelDelegate: State<VhfChannel>, private val viewModel: TacticalSecurityViewModel, private val context: Context) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(
        itemCapture: LazyItemScope,
        i: Int
    ) {
        // The index must be valid for items, so items has to be the same list the lazy list was
        // given.
        val channel = items[i]
        // A channel counts as muted when it is muted itself or global silence is on
        val isMuted = readMutedChannelIds(vhfMutedChannelsDelegate).contains(channel.id) || readGlobalSilence(vhfIsGlobalSilenceDelegate)
        // Channels are matched by id, not by instance: a current channel with id "3" marks the
        // card whose channel id is "3" as active.
        val isActive = channel.id == readCurrentVhfChannel(vhfCurrentChannelDelegate).id
        val borderColor: Color = if (isActive) tacticalCyanAccent else tacticalCardBorder
        // The card body gets isMuted and isActive already worked out, along with the view model,
        // the muted-set State and the context.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = tacticalCardSurface,
            border = borderStroke(borderColor),
            content = rememberComposableLambda(
                -57334726,
                true,
                VhfChannelCardBody(channel, viewModel, vhfMutedChannelsDelegate, context, isMuted, isActive)
            ) as @Composable () -> Unit
        )
    }
}
