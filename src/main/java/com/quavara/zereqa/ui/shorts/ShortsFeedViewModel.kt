package com.quavara.zereqa.ui.shorts

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavara.zereqa.data.local.CommentEntity
import com.quavara.zereqa.data.local.SeriesEntity
import com.quavara.zereqa.data.local.VideoEntity
import com.quavara.zereqa.domain.model.AdMobConfig
import com.quavara.zereqa.domain.repository.UserRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Holds the shorts feed, the discovery sections, the series list and the saved, liked and shared
 * state for the current session; every write goes through a StateFlow that the UI collects.
 */
@HiltViewModel
class ShortsFeedViewModel @Inject constructor(
    internal val repository: YouTubeRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    internal val _uiState = MutableStateFlow<ShortsUiState>(ShortsUiState.Loading)
    val uiState: StateFlow<ShortsUiState> = _uiState.asStateFlow()

    // Sections for homepage-style displays (Trending, Hindi, etc)
    private val _sections = MutableStateFlow<Map<String, List<VideoEntity>>>(emptyMap())
    val sections: StateFlow<Map<String, List<VideoEntity>>> = _sections.asStateFlow()

    internal val _series = MutableStateFlow<List<SeriesEntity>>(emptyList())
    val series: StateFlow<List<SeriesEntity>> = _series.asStateFlow()

    private val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    private val _savedVideoIds = MutableStateFlow<Set<String>>(emptySet())
    val savedVideoIds: StateFlow<Set<String>> = _savedVideoIds.asStateFlow()

    private val _accumulatedRewardedTime = MutableStateFlow(0f)
    val accumulatedRewardedTime: StateFlow<Float> = _accumulatedRewardedTime.asStateFlow()

    init {
        loadSavedVideoIds()
    }

    private fun loadSavedVideoIds() {
        viewModelScope.launch {
            _savedVideoIds.value = repository.getSavedVideos().map { it.videoId }.toSet()
        }
    }

    private var currentQuery: String? = null
    internal val _brokenVideoIds = mutableSetOf<String>()
    private var feedJob: kotlinx.coroutines.Job? = null


    /**
     * Load shorts feed for a specific query.
     * @param query    Search query / category driver
     * @param initialVideoId  The video ID the user tapped — ensures it appears first in the feed
     */
    fun loadFeed(query: String = "", initialVideoId: String? = null) {
        // A reload with the same query is skipped only while a feed is showing and no video was
        // tapped. A tapped video always forces a rebuild so it can be placed first.
        if (query == currentQuery && _uiState.value is ShortsUiState.Success && initialVideoId == null) {
            return
        }

        // Cancel any previous collection job
        feedJob?.cancel()
        currentQuery = query
        feedJob = viewModelScope.launch {
            try {
                // Set Loading first so the UI shows a spinner while waiting for the first emission.
                _uiState.value = ShortsUiState.Loading
                // ── SPECIAL SMART TABS HANDLING ──────────────────────────────
                // Recommended, Popular, Latest, All are curated local queries fetched directly.
                // An empty result falls through to the regular feed below.
                val smartTabVideos: List<VideoEntity>? = when (query.lowercase()) {
                    "recommended"   -> repository.getRecommendedVideos(100)
                    "popular"       -> repository.getPopularVideos(100)
                    "latest"        -> repository.getLatestVideos(100)
                    "all"           -> repository.getAllSeriesVideos(100)
                    else            -> null
                }
                if (smartTabVideos != null && smartTabVideos.isNotEmpty()) {
                    emitItems(smartTabVideos)
                    return@launch
                }
                // ─────────────────────────────────────────────────────────────

                val initialVideo = initialVideoId?.let { repository.getVideoById(it) }
                val seriesId = initialVideo?.seriesId

                // Fetch all episodes for this series upfront if it's a series episode
                val allEpisodes = if (initialVideo?.contentType == "SERIES" && seriesId != null) {
                    repository.getVideosBySeries(seriesId).sortedBy { it.episodeNumber }
                } else emptyList()
                // Start from the exact episode the user tapped.
                val initialIdx = allEpisodes.indexOfFirst { it.id == initialVideoId }
                // The tapped episode and everything after it in episode order are kept, and
                // earlier episodes are dropped. With 5 episodes and the tap on the third, the feed
                // starts with episodes 3 to 5.
                val seriesVideos = if (initialIdx != -1) allEpisodes.subList(initialIdx, allEpisodes.size) else allEpisodes
                // Each emission goes through LoadFeedCollector: broken videos are left out, the
                // series episodes (or else the tapped video) come first, and a failure shows
                // Error while nothing is on screen.
                repository.getShortsFeed(query, isFeed = true).collect(LoadFeedCollector(seriesVideos, initialVideoId, this@ShortsFeedViewModel))
            } catch (e: Exception) {
                // A job cancelled by a newer load leaves the state to that load
                ensureActive()
                // Only show error if we have absolutely nothing to display
                if (_uiState.value !is ShortsUiState.Success) {
                    // Failures that come after a successful emission keep the last good feed on
                    // screen.
                    _uiState.value = ShortsUiState.Error(e.message ?: "Unknown error")
                }
            }
        }
    }

    internal suspend fun emitItems(videos: List<VideoEntity>) {
        // Ad config with a 3s timeout; falls back to defaults on failure
        val adMobConfig = userRepository.getAdMobConfig()
        val config = try {
            // A timeout throws inside withTimeout, which the catch turns into the default config.
            withTimeout(3000) { adMobConfig.first() }
        } catch (e: Exception) {
            // A cancelled load stops here rather than emitting its stale list.
            currentCoroutineContext().ensureActive()
            AdMobConfig()
        }

        // A threshold outside 2..20 falls back to 2. With a threshold of 3 and 7 videos, ads
        // follow videos 3 and 6, giving 9 items.
        val interval = if (config.interstitialThreshold in 2..20) config.interstitialThreshold else 2

        val items = mutableListOf<FeedItem>()

        // An empty input still ends as Success with no items rather than Error, so the UI can tell
        // "nothing found" from a failure.
        if (videos.isEmpty()) {
            _uiState.value = ShortsUiState.Success(emptyList())
            return
        }

        videos.forEachIndexed { index, video ->
            val itemNum = index + 1
            items.add(FeedItem.Video(video))

            // Add ad only if globally enabled AND frequency matches
            if (itemNum % interval == 0 && config.adsEnabled) {
                // The index is part of the key, so every ad slot in one list has a distinct key
                // even if a video id repeats.
                items.add(FeedItem.Ad("ad_${video.id}_${index}"))
                Log.d("ShortsFeedVM", "Ad slot inserted at index ${items.size - 1}")
            }
        }

        // Ensure at least one ad at the second position if there are 2 or more videos,
        // but only if ads are enabled.
        val hasAd = items.any { it is FeedItem.Ad } 
        // Only reached when the interval never matched, e.g. an interval of 5 with 3 videos. The
        // ad then goes at index 1, right after the first video.
        if (!hasAd && config.adsEnabled && videos.size >= 2) {
            items.add(1, FeedItem.Ad("ad_fixed_top"))
        }

        Log.d("ShortsFeedVM", "Emitting items list of size ${items.size}. Ads Enabled: ${config.adsEnabled}")

        _uiState.value = ShortsUiState.Success(items)
    }

    // Populates the discovery sections and the series list
    private var refreshJob: kotlinx.coroutines.Job? = null
    fun refreshDiscovery() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // "All" gives "Drama", and any other category gives "<category> Drama". For "Korean",
            // the queries become "Trending Korean Drama" and "Hindi Korean Drama".
            val dramaSuffix = if (_selectedCategory.value == "All") "Drama" else "${_selectedCategory.value} Drama"
            
            // Section 1: Continue Watching
            val recentRecords = repository.getRecentlyWatched()
            // Records whose video can no longer be found are dropped rather than failing the
            // section.
            val continueWatching = recentRecords.mapNotNull { record ->
                repository.getVideoById(record.videoId)
            }
            updateSection("Continue Watching", continueWatching)

            // Remaining sections are loaded one after another with short delays
            kotlinx.coroutines.delay(200)
            // The section loaders launch their own coroutines in viewModelScope, so cancelling
            // refreshJob does not stop a loader that has already started.
            loadDiscoverySection("Featured", "Trending $dramaSuffix")
            
            kotlinx.coroutines.delay(200)
            loadDiscoverySection("Trending Hindi Dramas", "Hindi $dramaSuffix")

            kotlinx.coroutines.delay(200)
            loadPopularSection()

            kotlinx.coroutines.delay(200)
            loadLatestSection()

            kotlinx.coroutines.delay(200)
            loadRecommendedSection()
            
            // All Series
            repository.getAllSeries().collect { seriesList ->
                _series.value = seriesList
            }
        }
    }

    // Change category
    fun onCategorySelected(category: String) {
        _selectedCategory.value = category
        // The category's own Featured and Hindi sections are fetched anew
        _sections.update { it - "Featured" - "Trending Hindi Dramas" }
        refreshDiscovery()
        // The feed query uses lower-case "drama", and "All" maps to "trending drama" rather than
        // to "all".
        if (category == "All") loadFeed("trending drama") else loadFeed("$category drama")
    }

    private fun loadLatestSection() {
        viewModelScope.launch {
            val videos = repository.getLatestVideos(20)
            if (videos.isNotEmpty()) updateSection("Latest", videos.distinctBy { it.id })
        }
    }

    private fun loadPopularSection() {
        viewModelScope.launch {
            val videos = repository.getPopularVideos(20)
            if (videos.isNotEmpty()) updateSection("Popular", videos.distinctBy { it.id })
        }
    }

    private fun loadRecommendedSection() {
        viewModelScope.launch {
            val videos = repository.getRecommendedVideos(20)
            if (videos.isNotEmpty()) updateSection("Recommended", videos.distinctBy { it.id })
        }
    }

    private fun loadDiscoverySection(sectionName: String, categoryKey: String) {
        viewModelScope.launch {
            // A section that already has videos is not refetched; a category change first clears
            // Featured and Hindi (onCategorySelected).
            val current = _sections.value[sectionName]
            if (current.isNullOrEmpty()) {
                // An empty or failed result leaves the section as it is.
                repository.getShortsFeed(categoryKey, isFeed = false).collect(DiscoverySectionCollector(this@ShortsFeedViewModel, sectionName))
            }
        }
    }

    internal fun updateSection(title: String, videos: List<VideoEntity>) {
        // The update is atomic, so loaders running at the same time can each add their own key
        // without overwriting the others.
        _sections.update { current ->
            current.toMutableMap().apply { put(title, videos.distinctBy { it.id }) }
        }
    }

    fun onVideoViewed(videoId: String) {
        viewModelScope.launch { repository.onVideoViewed(videoId) }
    }

    fun onSaveVideo(videoId: String) {
        viewModelScope.launch {
            // Save or unsave is decided from the in-memory set, which is first filled by
            // loadSavedVideoIds.
            val isSaved = _savedVideoIds.value.contains(videoId)
            if (isSaved) {
                repository.unsaveVideo(videoId)
                _savedVideoIds.value = _savedVideoIds.value - videoId
            } else {
                repository.saveVideo(videoId)
                _savedVideoIds.value = _savedVideoIds.value + videoId
            }
        }
    }

    fun onLikeVideo(videoId: String) {
        viewModelScope.launch {
            repository.toggleLike(videoId)
            val currentState = _uiState.value
            if (currentState is ShortsUiState.Success) {
                val updatedItems = currentState.items.map { item ->
                    if (item is FeedItem.Video && item.video.id == videoId) {
                        // The liked flag and count are flipped locally after the repository call.
                        // A liked video with 10 likes becomes unliked with 9.
                        val newLikedState = !item.video.isLiked
                        item.copy(
                            video = item.video.copy(
                                isLiked = newLikedState,
                                appLikeCount = item.video.appLikeCount + (if (newLikedState) 1 else -1)
                            )
                        )
                    } else item
                }
                // If the feed is not in Success, the repository still records the like but the
                // screen is not updated.
                _uiState.value = ShortsUiState.Success(updatedItems)
            }
        }
    }

    fun onShareVideo(videoId: String) {
        viewModelScope.launch {
            repository.onVideoShared(videoId)
            val currentState = _uiState.value
            if (currentState is ShortsUiState.Success) {
                val updatedItems = currentState.items.map { item ->
                    if (item is FeedItem.Video && item.video.id == videoId) {
                        item.copy(video = item.video.copy(appShareCount = item.video.appShareCount + 1))
                    } else item
                }
                _uiState.value = ShortsUiState.Success(updatedItems)
            }
        }
    }

    fun getComments(videoId: String): Flow<List<CommentEntity>> = repository.getComments(videoId)

    fun onAddComment(videoId: String, text: String) {
        viewModelScope.launch { repository.addComment(videoId, text) }
    }

    fun onLikeComment(commentId: String) {
        viewModelScope.launch { repository.likeComment(commentId) }
    }

    fun onDeleteComment(commentId: String) {
        viewModelScope.launch { repository.deleteComment(commentId) }
    }

    fun onReportContent(targetId: String, type: String, reason: String) {
        viewModelScope.launch { repository.reportContent(targetId, type, reason) }
    }

    fun isFollowing(channelId: String): Flow<Boolean> = repository.isFollowing(channelId)

    fun onToggleFollow(channelId: String, channelTitle: String) {
        viewModelScope.launch { repository.toggleFollow(channelId, channelTitle) }
    }

    fun onPlaybackProgress(videoId: String, position: Float, duration: Float) {
        viewModelScope.launch { repository.savePlaybackProgress(videoId, position, duration) }
    }

    suspend fun getPlaybackProgress(videoId: String): Float {
        return repository.getPlaybackProgress(videoId)
    }

    /**
     * Returns the videoId the user should resume watching for [video].
     *
     * - The anchor series id is `video.seriesId`, or `video.id` if this IS the
     *   series entity; a standalone video just returns its own id.
     * - If an episode of the series was watched before, that episode is returned.
     * - Otherwise the first episode of the series is returned, falling back to [video]'s id.
     */
    suspend fun getContinueVideoId(video: VideoEntity): String {
        val anchorSeriesId = video.seriesId
            ?: (if (video.contentType == "SERIES") video.id else null)
            ?: return video.id

        // A previously watched episode wins over the first episode.
        repository.getLastWatchedEpisodeForSeries(anchorSeriesId)?.first?.id?.let { return it }

        return repository.getVideosBySeries(anchorSeriesId)
            .sortedBy { it.episodeNumber }
            .firstOrNull()?.id ?: video.id
    }


    fun resetAccumulatedRewardedTime() {
        _accumulatedRewardedTime.value = 0f
    }

    fun incrementAccumulatedRewardedTime() {
        // Each call adds exactly 1. Only resetAccumulatedRewardedTime brings the value back to 0.
        _accumulatedRewardedTime.value += 1f
    }

    fun skipVideo(videoId: String) {
        _brokenVideoIds.add(videoId)
        val current = _uiState.value
        if (current is ShortsUiState.Success) {
            // Every Video item with this id is removed, and ad items stay where they are.
            _uiState.value = ShortsUiState.Success(
                current.items.filterNot { it is FeedItem.Video && it.video.id == videoId }
            )
        }
    }

    fun skipAdItem(adItem: FeedItem.Ad) {
        val current = _uiState.value
        if (current is ShortsUiState.Success) {
            _uiState.value = ShortsUiState.Success(
                current.items.filter { it != adItem }
            )
        }
    }
}
