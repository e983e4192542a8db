/*
 * Click handler object that makes one VHF channel the selected channel in the view model, then
 * shows a short toast with that channel's code.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.service.VhfChannel
import com.example.ui.viewmodel.TacticalSecurityViewModel

class TuneChannelAction(
    private val viewModel: TacticalSecurityViewModel,
    private val channel: VhfChannel,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        viewModel.selectVhfChannel(channel)
        Toast.makeText(context, "Sintonizado en ${channel.code}", Toast.LENGTH_SHORT).show()
    }
}
