/*
 * Draws one security guard row by passing the indexed SecurityGuard, the current post list and two
 * remembered action callbacks to SecurityGuardCard.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.SecurityGuard
import com.example.ui.viewmodel.TacticalSecurityViewModel

internal class SecurityGuardItem(private val items: List<Any?>, private val viewModel: TacticalSecurityViewModel, private val context: Context, private val securityPostsDelegate: State<List<Any?>>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the element at this index is not a SecurityGuard.
        val guard = items[index] as SecurityGuard
        // Reading the state value here makes this row recompose when the post list changes.
        val posts = securityPostsDelegate.value
        // Both callbacks are rebuilt only when the view model, guard or context changes.
        val onPrimaryAction = remember(viewModel, guard, context) { guardPrimaryAction(viewModel, guard, context) }
        val onSecondaryAction = remember(viewModel, guard, context) { guardSecondaryAction(viewModel, guard, context) }
        SecurityGuardCard(guard, posts, onPrimaryAction, onSecondaryAction)
    }
}
