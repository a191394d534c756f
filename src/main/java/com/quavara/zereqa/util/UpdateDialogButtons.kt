package com.quavara.zereqa.util

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Content of the update dialog's confirm button.
internal val updateNowButtonContent: @Composable RowScope.() -> Unit = {
    Text("Update Now")
}

// Content of the update dialog's dismiss button.
internal val laterButtonContent: @Composable RowScope.() -> Unit = {
    Text("Later", color = Color.Gray)
}
