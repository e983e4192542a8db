package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.SupervisorInspection
import kotlin.jvm.internal.Lambda

/**
 * Draws the inspection card for index i; i outside items throws IndexOutOfBoundsException. The
 * scope goes unused.
 */
class InspectionItemContent(private val items: List<SupervisorInspection>) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(itemCapture: LazyItemScope, i: Int) {
        val item = items[i]
        InspectionItemCard(item)
    }
}
