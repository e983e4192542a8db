/*
 * Composable function object drawing an 18 dp volume icon whose image and tint follow a mute flag
 * fixed at construction.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.tacticalGreenActive
import com.example.ui.theme.tacticalRedAlert

class MuteIcon(
    private val isMuted: Boolean
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Icon(
            imageVector = if (isMuted) Icons.Default.VolumeOff else Icons.Default.VolumeUp,
            contentDescription = "Silenciar",
            modifier = Modifier.size(18.dp),
            tint = if (isMuted) tacticalRedAlert else tacticalGreenActive
        )
    }
}
