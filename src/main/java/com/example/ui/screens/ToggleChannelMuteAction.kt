/*
 * Click handler object that toggles mute for one VHF channel through the view model, then reads
 * the observed set of muted channel ids to choose the confirmation toast text.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.example.service.VhfChannel
import com.example.ui.viewmodel.TacticalSecurityViewModel

class ToggleChannelMuteAction(
    private val viewModel: TacticalSecurityViewModel,
    private val channel: VhfChannel,
    private val context: Context,
    private val vhfMutedChannels: State<Set<String>>
) : () -> Unit {
    override operator fun invoke() {
        viewModel.toggleMuteChannel(channel.id)
        // The state still holds the set from before the toggle
        val wasMuted = vhfMutedChannels.value.contains(channel.id)
        // An id absent from the set gives "Canal <id> silenciado"; a present id gives "Canal <id>
        // habilitado".
        val messageStr = if(!wasMuted) "Canal ${channel.id} silenciado" else "Canal ${channel.id} habilitado"
        Toast.makeText(context, messageStr, Toast.LENGTH_SHORT).show()
    }
}
