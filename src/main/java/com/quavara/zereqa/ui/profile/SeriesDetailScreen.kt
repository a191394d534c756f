/*
 * Series page that loads a series by id into SeriesDetailViewModel. It shows a spinner until the
 * header video arrives, then a header with like, follow and continue controls, followed by the
 * episode list. The share button records the share through the view model and opens the system
 * share chooser with a text link. The follow state is a flow chosen by a channel id that comes
 * from the header, or from the first episode when the header has none.
 */
package com.quavara.zereqa.ui.profile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.quavara.zereqa.ui.theme.CinematicRed

@Composable
fun SeriesDetailScreen(
    seriesId: String,
    onBack: () -> Unit,
    onEpisodeClick: (String) -> Unit,
    viewModel: SeriesDetailViewModel = hiltViewModel()
) {
    val video by viewModel.video.collectAsState()
    val episodes by viewModel.episodes.collectAsState()
    val resumeInfo by viewModel.resumeInfo.collectAsState()
    val context = LocalContext.current

    // Keyed on seriesId, so opening the same composable for a different series loads it again.
    LaunchedEffect(seriesId) {
        viewModel.loadVideo(seriesId)
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Top bar: back and share
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = ComposableSingletonsSeriesDetailScreen.backIcon)
            Spacer(Modifier.weight(1f))
            IconButton(
                onClick = {
                    video?.let { v ->
                        viewModel.onShareVideo(v.id)
                        // The message is "Check out this drama: ", the title, a line break, then a
                        // link ending in the series id.
                        val shareUrl = "https://shortsapp.example/series/${v.id}"
                        val sendIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, "Check out this drama: ${v.title}\n$shareUrl")
                            type = "text/plain"
                        }
                        // The chooser is started from the composition's context with no title.
                        context.startActivity(Intent.createChooser(sendIntent, null))
                    }
                },
                content = ComposableSingletonsSeriesDetailScreen.shareIcon
            )
        }

        // Copying video into a local val lets the null check smart-cast it for the rest of the
        // block.
        val header = video
        if (header == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CinematicRed)
            }
        } else {
            // The built series header has no channel, so following uses the episodes' channel.
            val channelId = header.channelId.ifBlank { episodes.firstOrNull()?.channelId ?: "" }
            // The channel title prefers the first episode's title and falls back to the header's
            // only when there are no episodes.
            val channelTitle = episodes.firstOrNull()?.channelTitle ?: header.channelTitle
            // A new follow flow is made only when channelId changes, for example from "" to the
            // episode channel once episodes load; until it emits, the button reads "Follow".
            val isFollowing by remember(channelId) { viewModel.isFollowing(channelId) }.collectAsState(initial = false)

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    AsyncImage(
                        model = header.thumbnailUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(220.dp),
                        contentScale = ContentScale.Crop
                    )
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(header.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(4.dp))
                        Text(header.description, color = Color.Gray, fontSize = 13.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The heart reflects header.isLiked, so it only changes when the video
                            // flow emits an updated header.
                            IconButton(onClick = { viewModel.onLikeVideo(header.id) }) {
                                Icon(
                                    if (header.isLiked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    contentDescription = if (header.isLiked) "Liked" else "Like",
                                    tint = if (header.isLiked) CinematicRed else Color.White
                                )
                            }
                            if (channelId.isNotBlank()) {
                                OutlinedButton(onClick = { viewModel.onToggleFollow(channelId, channelTitle) }) {
                                    Text(if (isFollowing) "Following" else "Follow", color = Color.White)
                                }
                            }
                        }
                        // The second part of resumeInfo is ignored. With no resume info the
                        // Continue button is not shown.
                        resumeInfo?.let { (episode, _) ->
                            Spacer(Modifier.height(12.dp))
                            Button(
                                onClick = { onEpisodeClick(episode.id) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                // The label joins the episode number directly, so episode 3 reads
                                // "Continue EP3".
                                Text("Continue EP${episode.episodeNumber}", fontWeight = FontWeight.Bold)
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        // The count is the size of the loaded list, so it reads 0 while the
                        // episodes are still loading.
                        Text("Episodes (${episodes.size})", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Episode ids are the list keys and must be distinct; a tap passes only the
                // episode's id.
                items(episodes, key = { it.id }) { episode ->
                    ThumbnailRow(episode.thumbnailUrl, onClick = { onEpisodeClick(episode.id) }) {
                        Text("EP${episode.episodeNumber}", color = CinematicRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(episode.title, color = Color.White, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }

                // The banner item comes after the last episode, so it is reached only by scrolling
                // to the end.
                item(content = ComposableSingletonsSeriesDetailScreen.bannerAdItem)
            }
        }
    }
}
