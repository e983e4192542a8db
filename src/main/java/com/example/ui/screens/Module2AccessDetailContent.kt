package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.AccessRecordDetails
import com.example.ui.viewmodel.TacticalSecurityViewModel

// Renders one access record row; its action registers the exit at the gate.
@Suppress("UNUSED_PARAMETER")
class Module2AccessDetailContent(
    private val items: List<AccessRecordDetails>,
    private val viewModel: TacticalSecurityViewModel,
    private val context: Context,
) {
    @Composable
    fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items.
        val record = items[index]
        // Captures this row's ticketId; the toast shows after registerExitAccess returns, without
        // checking any outcome. 0 is Toast.LENGTH_SHORT.
        val function: () -> Unit = {
            viewModel.registerExitAccess(record.ticketId)
            Toast.makeText(context, "Egreso registrado en garita", 0).show()
        }
        ExtendedAccessRecordItem(record, function)
    }
}
