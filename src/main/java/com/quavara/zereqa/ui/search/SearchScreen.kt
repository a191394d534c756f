/*
 * Shows a full-screen box with one centered text label, taking no parameters and holding no state.
 */
package com.quavara.zereqa.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun SearchScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The label is a fixed literal rather than a string resource.
        Text(text = "Search Screen Placeholder")
    }
}
