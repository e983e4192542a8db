package com.example.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

private suspend fun PressGestureScope.holdUnlockUntilRelease(
    isHoldingUnlock: MutableState<Boolean>
) {
    isHoldingUnlock.value = true
    // Returns on release or on a cancelled press, so the flag clears either way.
    tryAwaitRelease()
    isHoldingUnlock.value = false
}
