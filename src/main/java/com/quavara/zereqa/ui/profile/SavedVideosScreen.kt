/*
 * Saved-videos list read from SavedVideosViewModel. It has a back row at the top, an empty-state
 * message, and one tappable row per saved video. Tapping a row passes only its videoId to
 * onPlayerClick. ThumbnailRow draws each row and is internal so that SeriesDetailScreen can reuse
 * it for episodes.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage

@Composable
fun SavedVideosScreen(
    onBack: () -> Unit,
    onPlayerClick: (String) -> Unit,
    viewModel: SavedVideosViewModel = hiltViewModel()
) {
    // savedVideos is read once per view model, which is created anew each time this screen opens.
    val savedVideos by viewModel.savedVideos.collectAsState(initial = emptyList())

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            Text("Saved Videos", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        // The flow starts from the initial empty list, so "No saved videos yet" can show briefly
        // until the first value arrives, even when saved videos exist.
        if (savedVideos.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No saved videos yet", color = Color.Gray)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // videoId is the lazy-list key, so each saved entry must have a distinct videoId.
                items(savedVideos, key = { it.videoId }) { saved ->
                    ThumbnailRow(saved.thumbnailUrl, onClick = { onPlayerClick(saved.videoId) }) {
                        Text(saved.title, color = Color.White, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(saved.channelTitle, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}

/** A list row: the video's thumbnail, then [text] beside it; a tap calls [onClick]. */
@Composable
internal fun ThumbnailRow(thumbnailUrl: String, onClick: () -> Unit, text: @Composable ColumnScope.() -> Unit) {
    // clickable comes before padding, so the touch area and ripple cover the padding as well as
    // the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail has a fixed 120 by 68 dp size and is cropped to fill it whatever the
        // image's own shape.
        AsyncImage(
            model = thumbnailUrl,
            contentDescription = null,
            modifier = Modifier.width(120.dp).height(68.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the text column the width left after the thumbnail, so long titles are
        // cut with an ellipsis instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f), content = text)
    }
}
