/*
 * Gives a lazy list item body that casts the item at each index to PanicAlert and draws it with
 * PanicAlertItem.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.PanicAlert

class VipShieldAlertItems(
  private val items: List<*>,
) {
  val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as PanicAlert
    PanicAlertItem(item)
  }
}
