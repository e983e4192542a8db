package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.GuardShiftHandover
import kotlin.jvm.internal.Lambda

/**
 * Draws the handover card for index i; i outside items throws IndexOutOfBoundsException.
 */
class HandoverItemContent(private val items: List<GuardShiftHandover>) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemCapture: LazyItemScope, i: Int) {
        val item = items[i]
        HandoverItemCard(item)
    }
}
