package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.example.model.AccessTicket
import com.example.ui.viewmodel.TacticalSecurityViewModel

// Renders one access ticket row, depending on whether entry logs are biometrically unlocked.
@Suppress("UNUSED_PARAMETER")
class Module2AccessTicketContent(
    private val items: List<AccessTicket>,
    private val viewModel: TacticalSecurityViewModel,
) {
    @Composable
    fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items; itemsScope is never read.
        val ticket = items[index]
        // Each row collects the flow separately, so every row recomposes when the unlock state
        // changes.
        val biometricState = viewModel.isEntryLogsBiometricallyUnlocked.collectAsState()
        AccessTicketItem(ticket, biometricState.value)
    }
}
