/*
 * Lists every TacticalModule entry as a tab in a horizontally scrollable row and reports taps to
 * the caller, which owns the current module.
 */
package com.example.ui.components

import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tacticalCardSurface
import com.example.ui.theme.tacticalCyanAccent
import com.example.ui.theme.tacticalTextSecondary
import com.example.ui.viewmodel.TacticalModule

/** Barra inferior con los doce módulos tácticos; el módulo actual queda resaltado. */
@Composable
fun TacticalModuleNavigationBar(
    currentModule: TacticalModule,
    onSelectModule: (TacticalModule) -> Unit
) {
    // The indicator goes to the tab at position currentModule.index among the tabs drawn below, so
    // that index has to match the module's place in entries order. Extra tabs scroll instead of
    // squeezing.
    ScrollableTabRow(
        selectedTabIndex = currentModule.index,
        containerColor = tacticalCardSurface,
        contentColor = tacticalCyanAccent,
        edgePadding = 4.dp
    ) {
        // A tap only calls onSelectModule; nothing changes here until the caller passes a new
        // currentModule.
        TacticalModule.entries.forEach { module ->
            Tab(
                selected = module == currentModule,
                onClick = { onSelectModule(module) },
                selectedContentColor = tacticalCyanAccent,
                unselectedContentColor = tacticalTextSecondary,
                text = { Text(module.shortTitle, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
            )
        }
    }
}
