package com.quavara.zereqa.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val continueSeriesButtonContent: @Composable RowScope.() -> Unit = {
    Text("Continue Series", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Unlike the continue-series text, no color is set, so this follows the enclosing content color.
 */
internal val seriesHomeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Series Home", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
