package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.PatrolLog

// Renders one row of the patrol log list.
@Suppress("UNUSED_PARAMETER")
class PatrolLogContent(
    private val items: List<PatrolLog>,
) {
    @Composable
    fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items; itemsScope is accepted but never read.
        val log = items[index]
        PatrolLogItem(log)
    }
}
