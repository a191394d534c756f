/*
 * Draws a vertical rail of four round action buttons for a video (like, comment, share, save),
 * each with a short label beneath it. VideoActionRail holds no state of its own. It shows the
 * counts and the liked and saved flags it is given, and it passes taps to the caller's callbacks,
 * so tint and scale change only when the caller supplies new flags. formatCount turns counts into
 * short labels, and ActionItem draws each button. isCompact shrinks padding, spacing, button, icon
 * and text sizes together.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.ui.theme.GlassWhite

@Composable
fun VideoActionRail(
    likeCount: Long,
    commentCount: Long,
    shareCount: Long,
    isLiked: Boolean,
    isSaved: Boolean,
    onLikeClick: () -> Unit,
    onCommentClick: () -> Unit,
    onShareClick: () -> Unit,
    onSaveClick: () -> Unit,
    modifier: Modifier = Modifier,
    isCompact: Boolean = false
) {
    // Moves smoothly between 1.0 and 1.2 each time a recomposition brings a new isLiked, so the
    // like button grows when liked and shrinks back when unliked.
    val scaleAnim by animateFloatAsState(if (isLiked) 1.2f else 1.0f)
    val spacing = if (isCompact) 12.dp else 20.dp

    Column(
        modifier = modifier.padding(
            horizontal = if (isCompact) 8.dp else 16.dp,
            vertical = 16.dp
        ),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Like Action
        ActionItem(
            icon = Icons.Default.Favorite,
            label = formatCount(likeCount),
            tint = if (isLiked) CinematicRed else Color.White,
            modifier = Modifier.scale(scaleAnim),
            isCompact = isCompact,
            onClick = onLikeClick
        )

        // Comment Action
        ActionItem(
            icon = Icons.Default.ChatBubble,
            label = formatCount(commentCount),
            isCompact = isCompact,
            onClick = onCommentClick
        )

        // Share Action
        ActionItem(
            icon = Icons.Default.Share,
            label = formatCount(shareCount),
            isCompact = isCompact,
            onClick = onShareClick
        )

        // Save Action
        ActionItem(
            icon = Icons.Default.Bookmark,
            label = if (isSaved) "Saved" else "Save",
            tint = if (isSaved) CinematicRed else Color.White,
            isCompact = isCompact,
            onClick = onSaveClick
        )
    }
}

/**
 * Shortens a count into a label. For example, 1_500 gives "1.5K", 2_340_000 gives "2.3M" and 999
 * gives "999". Negative counts fall through to the plain number. String.format uses the default
 * locale, so the decimal separator can be a comma.
 */
private fun formatCount(count: Long): String {
    return when {
        // The million check must come before the thousand check, or 2_000_000 would become
        // "2000.0K".
        count >= 1_000_000 -> String.format("%.1fM", count / 1_000_000f)
        count >= 1_000 -> String.format("%.1fK", count / 1_000f)
        else -> count.toString()
    }
}

@Composable
private fun ActionItem(
    icon: ImageVector,
    label: String,
    tint: Color = Color.White,
    modifier: Modifier = Modifier,
    isCompact: Boolean = false,
    onClick: () -> Unit
) {
    // Gives the compact and normal sizes for the circle, the icon and the label text.
    val size = if (isCompact) 36.dp else 48.dp
    val iconSize = if (isCompact) 18.dp else 24.dp
    val fontSize = if (isCompact) 10.sp else 12.sp
    
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caller's modifier goes on this Box only. The like button's scale therefore grows the
        // circle and icon but leaves the label text below unchanged.
        Box(
            modifier = modifier
                .size(size)
                .clip(CircleShape)
                .background(GlassWhite),
            contentAlignment = Alignment.Center
        ) {
            // Has the same size as the clipped Box, so the whole circle responds to taps.
            IconButton(
                onClick = onClick,
                modifier = Modifier.size(size)
            ) {
                // Reuses the label as contentDescription, so accessibility services read the count
                // or "Save"/"Saved" and not the name of the action.
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(iconSize),
                    tint = tint
                )
            }
        }
        Text(
            text = label,
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
