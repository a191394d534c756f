/*
 * Shows a video's comments in a sheet over a dimmed backdrop and passes every user action out
 * through callbacks. The comment list is a parameter, and like, report and delete taps send only
 * the comment id. The list, the counts and the like numbers change only when the caller recomposes
 * with new entities. The only state held here is the draft text of the input field. Top-level
 * composable lambdas supply the placeholder and the icons, so each recomposition passes the same
 * instances.
 */
package com.quavara.zereqa.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quavara.zereqa.data.local.CommentEntity

import com.quavara.zereqa.ui.theme.cinematicRed

/**
 * Defined once at top level, so the text field gets the same placeholder lambda on every
 * recomposition instead of a new one.
 */
internal val addCommentPlaceholder: @Composable () -> Unit = { Text("Add a comment...", color = Color.Gray) }

internal val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = cinematicRed) }

/**
 * The like, report and delete icons are drawn at 14 dp inside 28 dp buttons, so each tap target is
 * twice the icon's size.
 */
internal val likeIcon: @Composable () -> Unit = { Icon(Icons.Default.ThumbUp, "Like", Modifier.size(14.dp), tint = Color.Gray) }

internal val reportIcon: @Composable () -> Unit = { Icon(Icons.Default.Flag, "Report", Modifier.size(14.dp), tint = Color.DarkGray) }

internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete", Modifier.size(14.dp), tint = Color.DarkGray) }

/**
 * Comments for one video in a sheet over the lower part of the screen. A tap on the dimmed area
 * above closes it; taps on the sheet itself stay in the sheet.
 */
@Composable
fun CommentBottomSheet(
    comments: List<CommentEntity>,
    onDismiss: () -> Unit,
    onAddComment: (String) -> Unit,
    onLikeComment: (String) -> Unit,
    onDeleteComment: (String) -> Unit,
    onReportComment: (String) -> Unit
) {
    // The draft is kept across recompositions with remember. It is not saved state, so it is lost
    // when the sheet leaves composition.
    var text by remember { mutableStateOf("") }

    Box(modifier = Modifier.fillMaxSize()) {
        // The scrim is drawn first, so the sheet drawn later in the same Box lies above it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = onDismiss)
        )
        // The sheet is the scrim's sibling and takes pointer input, so its taps never reach the
        // scrim underneath.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                .background(Color(0xFF1A1A1A), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .pointerInput(Unit, CommentSheetPointerInputNoOp)
                .padding(16.dp)
        ) {
            // The count is the size of the list as passed in. For example, three entities give
            // "Comments (3)".
            Text("Comments (${comments.size})", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)

            // The weight gives the list all the height left after the header and the input row.
            // Because of this, the input row stays at the bottom of the 60% sheet however many
            // comments there are.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by id keeps each row tied to its comment when the list reorders or
                // shrinks. LazyColumn rejects two entities with the same id.
                items(comments, key = { it.id }) { comment ->
                    Column {
                        Text(comment.userDisplayName, color = Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(comment.text, color = Color.White, fontSize = 14.sp)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A like tap only reports the id. The count beside it changes only
                            // when the caller supplies an entity with a new likes value.
                            IconButton(onClick = { onLikeComment(comment.id) }, modifier = Modifier.size(28.dp)) { likeIcon() }
                            Text("${comment.likes}", color = Color.Gray, fontSize = 12.sp)
                            IconButton(onClick = { onReportComment(comment.id) }, modifier = Modifier.size(28.dp)) { reportIcon() }
                            // Delete appears on every row. Whether it applies to a given comment
                            // is left to onDeleteComment.
                            IconButton(onClick = { onDeleteComment(comment.id) }, modifier = Modifier.size(28.dp)) { deleteIcon() }
                        }
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // With singleLine set, Enter does not insert a line break, so the send button is
                // the only way to submit.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.weight(1f),
                    placeholder = addCommentPlaceholder,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = cinematicRed
                    )
                )
                // Blank text is not sent; the field clears after sending.
                IconButton(onClick = {
                    if (text.isNotBlank()) {
                        // Surrounding spaces are trimmed before sending, so "  hi  " is sent as
                        // "hi". The draft then clears, whatever the callback does with it.
                        onAddComment(text.trim())
                        text = ""
                    }
                }) { sendIcon() }
            }
        }
    }
}
