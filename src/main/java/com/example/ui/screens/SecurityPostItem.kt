/*
 * Draws one security post row by passing the indexed SecurityPost, the current guard list and an
 * action callback to SecurityPostCard.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.SecurityPost
import com.example.ui.viewmodel.TacticalSecurityViewModel

internal class SecurityPostItem(private val items: List<Any?>, private val viewModel: TacticalSecurityViewModel, private val context: Context, private val securityGuardsDelegate: State<List<Any?>>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val post = items[index] as SecurityPost
        // Reading the state value here makes this row recompose when the guard list changes.
        val guards = securityGuardsDelegate.value
        // The callback is rebuilt only when the view model, post or context changes.
        val onAction = remember(viewModel, post, context) { securityPostAction(viewModel, post, context) }
        SecurityPostCard(post, guards, onAction)
    }
}
