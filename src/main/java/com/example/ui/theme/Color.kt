package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta táctica oscura de N.A.D. Security. Cada color se define una sola vez, acá; los nombres
// con mayúscula inicial (Tactical*) de TacticalColors.kt apuntan a estos mismos valores.
val tacticalDarkBackground = Color(0xFF0A0E14)
val tacticalCardSurface = Color(0xFF111821)
val tacticalCardElevated = Color(0xFF19222E)
val tacticalCardBorder = Color(0xFF2A3646)
val tacticalCyanAccent = Color(0xFF00E5FF)
val tacticalGreenActive = Color(0xFF00E676)
val tacticalEmeraldAccent = Color(0xFF10B981)
val tacticalRedAlert = Color(0xFFFF1744)
val tacticalDarkRed = Color(0xFF4A0E14)
val tacticalAmberWarning = Color(0xFFFFB300)
val tacticalOrangePremium = Color(0xFFFF9100)
val tacticalBluePrimary = Color(0xFF2979FF)
val tacticalBlueDark = Color(0xFF0D2747)
val tacticalTextPrimary = Color(0xFFECEFF4)
val tacticalTextSecondary = Color(0xFFB0BEC5)
val tacticalTextMuted = Color(0xFF78909C)
