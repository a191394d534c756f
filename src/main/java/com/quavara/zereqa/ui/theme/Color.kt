package com.quavara.zereqa.ui.theme

import androidx.compose.ui.graphics.Color

// Near-black used behind the player masks and the bottom bar.
val BackgroundDark = Color(0xFF0F0F0F)

// Brand accent: buttons, selected tabs, progress indicators.
val CinematicRed = Color(0xFFE50914)

// Unselected tab icons and labels.
val MutedGray = Color(0xFF8C8C8C)

// Translucent white behind the action-rail circles.
val GlassWhite = Color(0x33FFFFFF)
