/*
 * Holds composable lambdas, each created once, for slot content. They are a white back icon
 * labelled "Back" for accessibility, a gray "Maybe Later" text and a bold white rewards title.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsSingleVideoPlayerScreen {
    val backIcon: @Composable (() -> Unit) = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * The RowScope receiver fits Row-based slots, such as the content of a Material3 button.
     */
    val maybeLaterText: @Composable (RowScope.() -> Unit) = { ->
        Text("Maybe Later", color = Color.Gray)
    }

    val earnRewardsTitle: @Composable (() -> Unit) = { ->
        Text("Earn ZRQ Rewards", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
