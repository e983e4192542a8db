package com.example.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// Marks the press as held until the pointer is released or the press is cancelled.
internal suspend fun PressGestureScope.awaitLongPressRelease(isLongPressHoldingDelegate: MutableState<Boolean>) {
                                        isLongPressHoldingDelegate.value = true
                                        tryAwaitRelease()
                                        // Runs after both release and cancellation, because
                                        // tryAwaitRelease reports cancellation by returning false
                                        // rather than throwing.
                                        isLongPressHoldingDelegate.value = false
                                    }
