package com.example.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetStopConfirmStepAfterDelay(stopConfirmStepDelegate: MutableState<Int>) {
    // Cancelling the coroutine during the six-second wait skips the reset to 0.
    delay(6000L)
    stopConfirmStepDelegate.value = 0
}
