package com.example.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun resetStopConfirmationStepAfterDelay(
    stopConfirmationStep: MutableState<Int>
) {
    // If the coroutine is cancelled during the 6000 ms delay, the step is not reset.
    delay(6000)
    stopConfirmationStep.value = 0
}
