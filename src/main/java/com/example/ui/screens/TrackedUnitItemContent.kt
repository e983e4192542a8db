/*
 * Renders one row of a lazy list of tracked units. The list passes a position to invoke, which
 * picks the unit at that position and chooses its border colour from the unit's status. It then
 * wraps a TrackedUnitCardBody for the same unit, viewModel and context in a full-width Surface
 * with 10 dp rounded corners.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.service.TrackedUnit
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.viewmodel.TacticalSecurityViewModel
import kotlin.jvm.internal.Lambda

/**
 * Draws one tracked-unit card; unit, viewModel and context are handed on to the card body.
 */
class TrackedUnitItemContent(private val items: List<TrackedUnit>, private val viewModel: TacticalSecurityViewModel, private val context: Context) : Lambda<Unit>(4) {
    @Composable
    operator fun invoke(
        itemCapture: LazyItemScope,
        i: Int
    ) {
        // i must lie within items, or the lookup throws IndexOutOfBoundsException.
        val unit = items[i]
        // Only the exact string "RESPUESTA_ALARMA" gets the red-alert border; any other status,
        // including other casing, uses the normal border.
        val borderColor: Color = if (unit.status == "RESPUESTA_ALARMA") tacticalRedAlert else tacticalCardBorder
        // The test tag is "fleet_unit_" plus the unit id, so unit id U-3 gives "fleet_unit_U-3".
        // Tags are only unique if unit ids are.
        Surface(
            modifier = Modifier.fillMaxWidth().testTag("fleet_unit_" + unit.unitId),
            shape = RoundedCornerShape(10.dp),
            color = tacticalCardSurface,
            border = borderStroke(borderColor),
            content = rememberComposableLambda(
                -1159250725,
                true,
                TrackedUnitCardBody(unit, viewModel, context)
            ) as @Composable () -> Unit
        )
    }
}
