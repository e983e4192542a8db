package com.example.ui.screens

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.BrightnessRestoreOnDispose
import com.example.ui.components.awaitLongPressRelease
import kotlinx.coroutines.delay

/**
 * Modo sigilo: pantalla negra al mínimo de brillo mientras el equipo sigue funcionando. Se sale
 * manteniendo presionada la pantalla 2 s.
 */
@Composable
fun StealthBlackoutOverlay(onDisableStealthMode: () -> Unit) {
    val window = (LocalContext.current as? Activity)?.window
    val isHolding = remember { mutableStateOf(false) }

    DisposableEffect(window) {
        val originalBrightness = window?.attributes?.screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window?.attributes = window?.attributes?.apply { screenBrightness = 0.01f }
        BrightnessRestoreOnDispose(window, originalBrightness)
    }
    LaunchedEffect(isHolding.value) {
        if (isHolding.value) {
            delay(2000L)
            onDisableStealthMode()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) { detectTapGestures(onPress = { awaitLongPressRelease(isHolding) }) },
        contentAlignment = Alignment.BottomCenter
    ) {
        Text("Mantené presionado para salir del modo sigilo", modifier = Modifier.padding(24.dp), color = Color(0xFF1A1A1A), fontSize = 10.sp)
    }
}
