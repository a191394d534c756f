package com.quavara.zereqa.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quavara.zereqa.ui.theme.cinematicRed

/**
 * Top-level values are built once, so recompositions reuse the same lambda instance.
 */
internal val addCommentPlaceholder: @Composable () -> Unit = { Text("Add a comment...", color = Color.Gray) }

/**
 * The auto-mirrored Send icon flips horizontally in right-to-left layouts.
 */
internal val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = cinematicRed) }

/**
 * Like is tinted lighter than the report and delete icons.
 */
internal val likeIcon: @Composable () -> Unit = { Icon(Icons.Default.ThumbUp, "Like", Modifier.size(14.dp), tint = Color.Gray) }

internal val reportIcon: @Composable () -> Unit = { Icon(Icons.Default.Flag, "Report", Modifier.size(14.dp), tint = Color.DarkGray) }

internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete", Modifier.size(14.dp), tint = Color.DarkGray) }
