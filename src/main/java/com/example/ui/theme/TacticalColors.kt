package com.example.ui.theme

// Los mismos colores de Color.kt bajo la otra grafía que usan algunas pantallas (en otro archivo
// para que los getters de la JVM no choquen).
val TacticalDarkBackground = tacticalDarkBackground
val TacticalBackground = tacticalDarkBackground
val TacticalCardSurface = tacticalCardSurface
val TacticalCardElevated = tacticalCardElevated
val TacticalSurfaceElevated = tacticalCardElevated
val TacticalCardBorder = tacticalCardBorder
val TacticalPanelBorder = tacticalCardBorder
val TacticalDarkBorder = tacticalCardBorder
val TacticalCyanAccent = tacticalCyanAccent
val TacticalGreenActive = tacticalGreenActive
val TacticalRedAlert = tacticalRedAlert
val TacticalDarkRed = tacticalDarkRed
val TacticalAmberWarning = tacticalAmberWarning
val TacticalBluePrimary = tacticalBluePrimary
val TacticalBlueDark = tacticalBlueDark
val TacticalTextSecondary = tacticalTextSecondary
val TacticalTextMuted = tacticalTextMuted
