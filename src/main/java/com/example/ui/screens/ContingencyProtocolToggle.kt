/*
 * No-argument callback that toggles one protocol through the view model by id, then shows a short
 * toast with the protocol code.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.model.ContingencyProtocol
import com.example.ui.viewmodel.TacticalSecurityViewModel

internal class ContingencyProtocolToggle(
  private val viewModel: TacticalSecurityViewModel,
  private val protocol: ContingencyProtocol,
  private val context: Context,
) : Function0<Unit> {
  override operator fun invoke() {
    viewModel.toggleProtocolActivation(protocol.id)
    // Text depends on isActivated of the protocol captured at construction: false gives the
    // activation message.
    val text =
        if (!protocol.isActivated) {
          "¡${protocol.code} ACTIVADO!"
        } else {
          "${protocol.code} desactivado"
        }
    Toast.makeText(
            context,
            text,
            Toast.LENGTH_SHORT
        )
        .show()
  }
}
