/*
 * Holds two reusable text composables, each created once with the object and passed as slot
 * content.
 */
package com.quavara.zereqa.ui.shorts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletons {
    internal val earnRewardsTitle: @Composable () -> Unit = {
        Text(
            text = "Earn ZRQ Rewards",
            modifier = Modifier,
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The RowScope receiver limits this lambda to slots that run inside a Row, and the null weight
     * falls back to the text style's weight.
     */
    internal val maybeLaterText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Maybe Later",
            modifier = Modifier,
            color = Color.Gray,
            fontWeight = null,
        )
    }
}
