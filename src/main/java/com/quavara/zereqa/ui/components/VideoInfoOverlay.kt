/*
 * Draws a video's channel, title, description, series buttons and seek bar over a dark gradient at
 * the bottom of a page. Follow, series and seek actions go to the caller through callbacks.
 * Position and duration arrive as functions that are called during composition here. The overlay
 * keeps two local states: whether the description is expanded, and the position of a drag in
 * progress. A drag moves only the slider, and onSeek runs once, on release.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavara.zereqa.ui.theme.CinematicRed

/**
 * These button contents sit at top level as RowScope lambdas, so the same slot content is reused
 * on each recomposition.
 */
internal val continueSeriesButtonContent: @Composable RowScope.() -> Unit = {
    Text("Continue Series", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

internal val seriesHomeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Series Home", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Title, channel, episode label, description and seek bar over the bottom of a video page. Series
 * videos also get "Series Home" and, when the caller handles it, "Continue Series".
 */
@Composable
fun VideoInfoOverlay(
    title: String,
    channelTitle: String,
    episodeLabel: String,
    description: String,
    modifier: Modifier = Modifier,
    channelId: String = "",
    isFollowing: Boolean = false,
    currentTime: () -> Float = { 0f },
    duration: () -> Float = { 0f },
    isSeries: Boolean = false,
    compact: Boolean = false,
    onSeek: (Float) -> Unit = {},
    onDescriptionExpandedChange: (Boolean) -> Unit = {},
    onContinueSeries: (() -> Unit)? = null,
    onSeriesHome: () -> Unit = {},
    onToggleFollow: () -> Unit = {}
) {
    // This flag is local, and each toggle is also reported through onDescriptionExpandedChange.
    var isExpanded by remember { mutableStateOf(false) }
    // While dragging, the slider shows the drag position instead of the player's.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // Duration is read once per composition. That one value decides whether the seek bar is shown
    // and sets both its range and its clamp.
    val total = duration()

    // The gradient runs from transparent at the top to 70% black at the bottom, behind the text.
    // End padding is larger than start padding: 88 dp, or 72 dp when compact.
    Column(
        modifier = modifier
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f))))
            .pointerInput(Unit, VideoInfoPointerInputNoOp)
            .padding(start = 16.dp, end = if (compact) 72.dp else 88.dp, bottom = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With weight and fill = false, a long channel name shrinks and ends in an ellipsis,
            // which keeps the Follow button in the row. A short name keeps its own width.
            Text(
                channelTitle,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = if (compact) 13.sp else 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false)
            )
            // A video without a channel id has nothing to follow.
            if (channelId.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                OutlinedButton(
                    onClick = onToggleFollow,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                    modifier = Modifier.height(28.dp)
                ) {
                    // The label follows isFollowing only. A tap calls onToggleFollow, and the
                    // label changes when the caller passes the new value.
                    Text(if (isFollowing) "Following" else "Follow", color = Color.White, fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // An episode label comes before the title, so "E3" and "Pilot" show as "E3 · Pilot". A
        // blank label shows the title alone.
        Text(
            if (episodeLabel.isNotBlank()) "$episodeLabel · $title" else title,
            color = Color.White,
            fontSize = if (compact) 14.sp else 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // A blank description is left out entirely, so there is no empty tappable line.
        if (description.isNotBlank()) {
            // A tap opens or closes the full description.
            Text(
                description,
                color = Color.LightGray,
                fontSize = 13.sp,
                maxLines = if (isExpanded) 12 else 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable {
                    // The flag is flipped first and the new value is then reported, so the first
                    // tap sends true. Collapsed text shows one line, and expanded text shows up to
                    // 12.
                    isExpanded = !isExpanded
                    onDescriptionExpandedChange(isExpanded)
                }
            )
        }
        if (isSeries) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Continue Series is shown only when a handler is given. Series Home is shown for
                // every series video.
                if (onContinueSeries != null) {
                    Button(
                        onClick = onContinueSeries,
                        colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
                        content = continueSeriesButtonContent
                    )
                }
                OutlinedButton(onClick = onSeriesHome, content = seriesHomeButtonContent)
            }
        }
        // No seek bar until the player has reported a duration.
        if (total > 0f) {
            // The slider shows the drag position if one is set, and the player time otherwise,
            // clamped into 0..total. With total 120, a time of 125 shows as 120. On release, the
            // last drag position goes to onSeek and is then cleared, so the slider returns to
            // following currentTime. With no drag position, release does not seek.
            Slider(
                value = (dragPosition ?: currentTime()).coerceIn(0f, total),
                onValueChange = { dragPosition = it },
                onValueChangeFinished = {
                    dragPosition?.let(onSeek)
                    dragPosition = null
                },
                valueRange = 0f..total,
                colors = SliderDefaults.colors(
                    thumbColor = CinematicRed,
                    activeTrackColor = CinematicRed,
                    inactiveTrackColor = Color.White.copy(alpha = 0.3f)
                ),
                modifier = Modifier.fillMaxWidth().height(24.dp)
            )
        }
    }
}
