package com.example.ui.components

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

class BrightnessRestoreOnDispose(
                    private val window: Window?,
                    private val originalBrightness: Float
                ) : DisposableEffectResult {
                    override fun dispose() {
                        val currentWindow = window
                        if (currentWindow != null) {
                            val params = currentWindow.attributes
                            params.screenBrightness = originalBrightness
                            // Reassigning attributes applies the restored brightness; changing the
                            // params object alone leaves the window unchanged.
                            currentWindow.attributes = params
                        }
                    }
                }
