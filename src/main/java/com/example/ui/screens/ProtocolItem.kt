/*
 * Draws one contingency protocol as a full-width card with 10 dp rounded corners, taking the item
 * by index from a shared list. ProtocolCardContent draws the card body with the same view model
 * and context, and only the border colour reflects the protocol's state.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.ContingencyProtocol
import com.example.ui.components.borderStroke
import com.example.ui.theme.tacticalCardBorder
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalRedAlert
import com.example.ui.viewmodel.TacticalSecurityViewModel

internal class ProtocolItem(private val items: List<Any?>, private val viewModel: TacticalSecurityViewModel, private val context: Context) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the element at this index is not a ContingencyProtocol, so the list
        // must hold only protocols.
        val protocol = items[index] as ContingencyProtocol
        // Activated protocols get the red alert border, and all others get the normal card border.
        val borderColor = if (protocol.isActivated) tacticalRedAlert else tacticalCardBorder
        val shape = RoundedCornerShape(10.dp)
        Surface(modifier = Modifier.fillMaxWidth(), shape = shape, color = tacticalCardSurface, border = borderStroke(borderColor)) {
            ProtocolCardContent(protocol = protocol, viewModel = viewModel, context = context)
        }
    }
}
