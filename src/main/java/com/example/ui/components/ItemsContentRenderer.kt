package com.example.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.model.TacticalCommsMessage

// Renders the message at the given index with the current unlock state.
fun itemsContentRenderer(
                        items: List<Any?>,
                        isUnlocked: State<Boolean>,
                    ): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
                            val message = items[index] as TacticalCommsMessage
                            CommsMessageItem(message, isUnlocked.value)
                        }
