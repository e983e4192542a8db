package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.ContingencyProtocol
import com.example.ui.viewmodel.TacticalSecurityViewModel

class MatrixProtocolItems(
  private val items: List<*>,
  private val viewModel: TacticalSecurityViewModel,
  private val context: Context,
) {
  /**
   * Every element must be a ContingencyProtocol, or the cast throws.
   */
  val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as ContingencyProtocol
    val onToggle =
        remember(viewModel, item, context) {
          // This is rebuilt only when viewModel, item or context changes, so the card keeps the
          // same callback across recompositions.
          ContingencyProtocolToggle(viewModel, item, context)
        }
    ContingencyProtocolCard(item, onToggle)
  }
}
