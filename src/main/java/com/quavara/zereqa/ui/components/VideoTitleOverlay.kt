/*
 * Draws a video title as one bold white line, cut with an ellipsis, on a rounded dark box at 60%
 * opacity, set in from the top-left with a wider start margin.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavara.zereqa.ui.theme.BackgroundDark

@Composable
fun VideoTitleOverlay(
    title: String,
    modifier: Modifier = Modifier
) {
    // The padding before background leaves a gap outside the dark box, and the padding after it
    // spaces the text inside the box.
    Box(
        modifier = modifier
            .padding(start = 60.dp, top = 16.dp, end = 16.dp) // Margin from top-left
            .background(
                color = BackgroundDark.copy(alpha = 0.6f), // Semi-transparent dark background
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
