/*
 * Builds the app's single Material 3 colour scheme from the palette in Color.kt and applies it
 * through ZereqaTheme, with default typography.
 */
package com.quavara.zereqa.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The same accent under the lower-case name some files import.
val cinematicRed = CinematicRed

/**
 * Background and surface share one near-black, and every on-colour is white, so text has the same
 * contrast on either.
 */
private val ZereqaColorScheme = darkColorScheme(
    primary = CinematicRed,
    onPrimary = Color.White,
    secondary = MutedGray,
    background = BackgroundDark,
    onBackground = Color.White,
    surface = BackgroundDark,
    onSurface = Color.White
)

// The app is dark only.
@Composable
fun ZereqaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = ZereqaColorScheme,
        typography = Typography(),
        content = content
    )
}
