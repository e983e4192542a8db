package com.example.ui.components

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

private class BrightnessRestoreEffect(
    private val window: Window?,
    private val originalBrightness: Float
) : DisposableEffectResult {
    /**
     * The attributes are reassigned, not only mutated, so the window applies the restored
     * brightness.
     */
    override fun dispose() {
        // Put the screen brightness back to what it was before the overlay
        window?.attributes = window?.attributes?.apply {
            screenBrightness = originalBrightness
        }
    }
}
