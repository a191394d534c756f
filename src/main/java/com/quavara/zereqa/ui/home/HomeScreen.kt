/*
 * Home tab that shows discovery rows from ShortsFeedViewModel. The screen collects the view
 * model's sections map, series list and selected category, and asks for a refresh when it enters
 * composition. Category chips send the choice back to the view model, and the Shorts button passes
 * the current category to navigation. Sections are drawn in the fixed sectionOrder with posters.
 * Tapping a poster calls onVideoClick with an id and a content type; Continue Watching items first
 * look up their id through a suspend call.
 */
package com.quavara.zereqa.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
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
import com.quavara.zereqa.ui.shorts.ShortsFeedViewModel
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.util.AdsManager
import kotlinx.coroutines.launch

// Section keys written by ShortsFeedViewModel.refreshDiscovery, in the order they are shown.
private val sectionOrder = listOf(
    "Continue Watching", "Featured", "Trending Hindi Dramas", "Popular", "Latest", "Recommended"
)

/**
 * The selected chip is found by plain string equality with selectedCategory, so these labels must
 * match the values the view model stores.
 */
private val categories = listOf("All", "Hindi", "Korean", "Chinese", "Turkish")

@Composable
fun HomeScreen(
    onVideoClick: (String, String) -> Unit,
    onNavigateToShorts: (String) -> Unit,
    viewModel: ShortsFeedViewModel = hiltViewModel()
) {
    val sections by viewModel.sections.collectAsState()
    val series by viewModel.series.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    // This scope belongs to the composition and is used only to call the suspending
    // getContinueVideoId; it is cancelled if the screen leaves composition before the lookup
    // returns.
    val coroutineScope = rememberCoroutineScope()

    // With a Unit key this runs each time HomeScreen enters composition, for example when
    // navigating back to it, but not on recompositions.
    LaunchedEffect(Unit) {
        viewModel.refreshDiscovery()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentPadding = PaddingValues(vertical = 16.dp)
    ) {
        item {
            Text(
                "Explore Dramas",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // Category chips: choosing one reloads the sections for it
        item {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Tapping the chip that is already selected still calls onCategorySelected; what
                // happens then is up to the view model.
                items(categories) { category ->
                    FilterChip(
                        selected = category == selectedCategory,
                        onClick = { viewModel.onCategorySelected(category) },
                        label = { Text(category) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = Color.White,
                            selectedContainerColor = CinematicRed,
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }
        }

        // The category is passed as it stands. With "Korean" selected, the label reads "Watch
        // Korean Shorts" and onNavigateToShorts receives "Korean".
        item {
            Button(
                onClick = { onNavigateToShorts(selectedCategory) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CinematicRed),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Watch $selectedCategory Shorts", fontWeight = FontWeight.Bold)
            }
        }

        item {
            AdsManager.BannerAd(Modifier.padding(vertical = 8.dp), placement = "HOME")
        }

        // Only keys in sectionOrder are drawn, and in that order. A map with "Popular" and "Other"
        // shows only Popular, and a title that is missing or has an empty list adds no item at
        // all.
        sectionOrder.forEach { title ->
            val videos = sections[title].orEmpty()
            if (videos.isNotEmpty()) {
                // The section title is the item key; the titles in sectionOrder are distinct, and
                // none equals the "series" key used below.
                item(key = title) {
                    PosterSection(title) {
                        // Video ids must be unique within one section, because Compose lazy lists
                        // reject duplicate keys.
                        items(videos, key = { it.id }) { video ->
                            PosterCard(
                                title = video.title,
                                thumbnailUrl = video.thumbnailUrl,
                                onClick = {
                                    if (title == "Continue Watching") {
                                        // Resume the episode the user was on, in the player
                                        coroutineScope.launch {
                                            // The id comes from the view model's lookup, not from
                                            // the poster, and the type is always "SINGLE", so the
                                            // player opens one episode.
                                            onVideoClick(viewModel.getContinueVideoId(video), "SINGLE")
                                        }
                                    } else {
                                        // Other sections open the poster's own id with the content
                                        // type stored on the video.
                                        onVideoClick(video.id, video.contentType)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }

        // The series row always comes after every named section and is hidden while the list is
        // empty.
        if (series.isNotEmpty()) {
            item(key = "series") {
                PosterSection("All Series") {
                    items(series, key = { it.id }) { s ->
                        PosterCard(
                            title = s.title,
                            thumbnailUrl = s.thumbnailUrl,
                            onClick = { onVideoClick(s.id, "SERIES") }
                        )
                    }
                }
            }
        }
    }
}

/** A titled row of posters. */
@Composable
private fun PosterSection(title: String, content: LazyListScope.() -> Unit) {
    // The caller's item builder becomes the LazyRow content, so each section scrolls sideways on
    // its own inside the vertical list.
    Column(modifier = Modifier.padding(top = 16.dp)) {
        Text(
            title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}

@Composable
private fun PosterCard(title: String, thumbnailUrl: String, onClick: () -> Unit) {
    // Each card is 120 by 170 dp. The dark box shows while the image loads or when it fails, and
    // the whole column, title included, takes the tap.
    Column(modifier = Modifier.width(120.dp).clickable(onClick = onClick)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1A1A1A))
        ) {
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The title is cut to two lines with an ellipsis, so cards in one row differ in height by
        // at most one line.
        Text(
            title,
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
