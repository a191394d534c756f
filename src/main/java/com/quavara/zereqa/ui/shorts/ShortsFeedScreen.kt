/*
 * Builds the vertical short-video feed: it loads the feed from ShortsFeedViewModel, then shows a
 * spinner, an error text or a VerticalPager of video and native-ad pages, depending on the UI
 * state. Each video page keeps its own playback and overlay state and feeds progress, views,
 * likes, saves, shares and follows back to the view model. Two one-second timers run only while
 * the page is current, playing, resumed and not covered by a dialog. One timer triggers
 * interstitials after a per-video cooldown, and the other builds up shared watch time that opens
 * the rewarded ad break dialog. A comments sheet and a seven-tap admin trigger sit over the whole
 * feed.
 */
package com.quavara.zereqa.ui.shorts

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.quavara.zereqa.ui.components.CommentBottomSheet
import com.quavara.zereqa.ui.components.NativeAdFeedItem
import com.quavara.zereqa.ui.components.VideoActionRail
import com.quavara.zereqa.ui.components.VideoInfoOverlay
import com.quavara.zereqa.ui.components.YouTubePlayerWrapper
import com.quavara.zereqa.ui.profile.ClaimState
import com.quavara.zereqa.ui.profile.UserViewModel
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.util.AdsManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
fun ShortsFeedScreen(
    initialVideoId: String? = null,
    initialCategory: String? = null,
    onContinueSeries: (String) -> Unit = {},
    onSeriesHome: (String) -> Unit = {},
    onAdminTrigger: () -> Unit = {},
    viewModel: ShortsFeedViewModel = hiltViewModel(),
    userViewModel: UserViewModel = hiltViewModel()
) {
    // Feed and view-model state is collected here, and the rest of the screen recomposes from
    // these values. Reward claims and ad settings come from UserViewModel, while feed items, saved
    // ids and accumulated rewarded time come from ShortsFeedViewModel.
    val uiState by viewModel.uiState.collectAsState()
    val savedVideoIds by viewModel.savedVideoIds.collectAsState()
    val adMobConfig by userViewModel.adMobConfig.collectAsState()
    val userProfile by userViewModel.userProfile.collectAsState()
    val accumulatedRewardedTime by viewModel.accumulatedRewardedTime.collectAsState()
    val claimState by userViewModel.claimState.collectAsState()
    
    // The context is used for toasts and share chooser intents. It is also cast to Activity,
    // because interstitial and rewarded ads can only be shown from an Activity.
    val context = LocalContext.current

    // The rewarded ad's message from rewardForVideoAd is shown once, then cleared
    LaunchedEffect(claimState) {
        (claimState as? ClaimState.Success)?.let {
            // The effect is keyed on claimState, so clearing it changes the key and the effect
            // runs again with a non-Success state, which does nothing.
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            userViewModel.clearClaimState()
        }
    }
    
    // A non-null id opens the comments sheet for that video, and dismissing the sheet sets it back
    // to null.
    var selectedVideoIdForComments by remember { mutableStateOf<String?>(null) }
    // While either flag is true, the player on the current page is paused and both watch timers
    // stop.
    var showLoginPrompt by remember { mutableStateOf(false) }
    var showRewardSheet by remember { mutableStateOf(false) }
    
    val lifecycleOwner = LocalLifecycleOwner.current
    // The lifecycle state is a key of both timers, so they stop counting once the screen drops
    // below RESUMED and restart when it resumes.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsStateWithLifecycle()

    // Load feed with initial context from navigation
    LaunchedEffect(initialVideoId, initialCategory) {
        // A missing category is passed as an empty string, and the effect reruns only when the
        // navigation arguments change.
        viewModel.loadFeed(initialCategory ?: "", initialVideoId)
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // uiState is a delegated property, so the branches below cast it explicitly instead of
        // relying on a smart cast.
        when (uiState) {
            is ShortsUiState.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = CinematicRed
                )
            }
            is ShortsUiState.Error -> {
                Text(
                    text = (uiState as ShortsUiState.Error).message,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red
                )
            }
            is ShortsUiState.Success -> {
                val items = (uiState as ShortsUiState.Success).items
                // The page count is read through a lambda, so the pager follows the current items
                // list, for example after a video or ad is skipped.
                val pagerState = rememberPagerState(pageCount = { items.size })
                val coroutineScope = rememberCoroutineScope()

                // Keys come from the video id or the ad id, so remembered per-page state stays
                // with its item when items are removed or reordered; the keys must be unique
                // across the list. Three pages on each side stay composed, so their players and
                // effects exist off screen and are gated by isVisible.
                VerticalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 3,
                    key = { index ->
                        when (val keyItem = items[index]) {
                            is FeedItem.Video -> keyItem.video.id
                            is FeedItem.Ad -> keyItem.id
                        }
                    }
                ) { index ->
                    val item = items[index]
                    // Only the page the pager reports as current counts as visible, and every
                    // timer and the player's play flag depend on this.
                    val isVisible = pagerState.currentPage == index
                    val isAd = item is FeedItem.Ad
                    Log.d("ShortsFeedScreen", "Rendering page $index: ${if (isAd) "AD" else "VIDEO"}")
                    when (item) {
                        is FeedItem.Video -> {
                            val video = item.video
                            // 0 = current page, 1 = next, 2 = previous, 3 = any other page
                            val preloadPriority = when (index) {
                                // For example, with currentPage 4, page 5 gets priority 1, page 3
                                // gets 2, and pages 2 or 7 get 3.
                                pagerState.currentPage -> 0
                                pagerState.currentPage + 1 -> 1
                                pagerState.currentPage - 1 -> 2
                                else -> 3
                            }

                            var currentSecond by remember { mutableStateOf(0f) }
                            var videoDuration by remember { mutableStateOf(0f) }
                            var seekToSeconds by remember { mutableStateOf<Float?>(null) }
                            // startSeconds stays null until the saved position is loaded, which
                            // holds back creating the player so it starts at the right second.
                            var startSeconds by remember(video.id) { mutableStateOf<Float?>(null) }
                            var isPaused by remember(video.id) { mutableStateOf(false) }
                            var showControls by remember(video.id) { mutableStateOf(true) }
                            var isDescriptionExpanded by remember(video.id) { mutableStateOf(false) }
                            // isVideoPlaying is driven only by the buffering callback, so it stays
                            // false until the player first reports that it is not buffering, and
                            // no watch time is counted before then.
                            var isVideoPlaying by remember(video.id) { mutableStateOf(false) }
                            // Watched seconds are remembered per video, so pausing or scrolling
                            // away and back keeps the count. A partly elapsed second is lost
                            // whenever the timer effect restarts.
                            var watchedSeconds by remember(video.id) { mutableStateOf(0f) }
                            var interstitialThreshold by remember(video.id) { mutableStateOf(-1f) }

                            LaunchedEffect(video.id, adMobConfig) {
                                // For example, a cooldown of 30 sets the threshold to 30, so an
                                // interstitial is requested after every 30 counted seconds on this
                                // video.
                                interstitialThreshold = adMobConfig.interstitialCooldownSec.toFloat()
                            }

                            // Counts watched seconds and shows an interstitial when the threshold is reached
                            LaunchedEffect(
                                isVisible,
                                isPaused,
                                pagerState.isScrollInProgress,
                                isVideoPlaying,
                                interstitialThreshold,
                                lifecycleState,
                                showLoginPrompt,
                                showRewardSheet
                            ) {
                                // Any change to a key cancels the running loop and reevaluates
                                // these guards, so counting resumes only when every condition
                                // holds again.
                                if (!isVisible || isPaused || pagerState.isScrollInProgress || !isVideoPlaying) return@LaunchedEffect
                                if (interstitialThreshold <= 0f || !lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
                                if (showLoginPrompt || showRewardSheet) return@LaunchedEffect
                                while (true) {
                                    delay(1000)
                                    // With a threshold of 30, the 30th tick resets the count to 0
                                    // and requests an interstitial, and the loop then keeps
                                    // counting towards the next one.
                                    watchedSeconds += 1f
                                    if (watchedSeconds >= interstitialThreshold) {
                                        watchedSeconds = 0f
                                        // If the context is not an Activity, no ad is shown, but
                                        // the counter has still been reset.
                                        val activity = context as? Activity
                                        if (activity != null) {
                                            AdsManager.showInterstitial(activity, isMidRoll = true) {}
                                        }
                                    }
                                }
                            }

                            // Accumulates watch time towards the rewarded ad break
                            LaunchedEffect(
                                isVisible,
                                isPaused,
                                pagerState.isScrollInProgress,
                                isVideoPlaying,
                                adMobConfig,
                                lifecycleState,
                                showLoginPrompt,
                                showRewardSheet
                            ) {
                                if (!isVisible || isPaused || pagerState.isScrollInProgress || !isVideoPlaying) return@LaunchedEffect
                                if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
                                if (showLoginPrompt || showRewardSheet) return@LaunchedEffect
                                while (true) {
                                    delay(1000)
                                    // Unlike watchedSeconds, this total lives in the view model,
                                    // so it keeps growing across videos until the ad break resets
                                    // it.
                                    viewModel.incrementAccumulatedRewardedTime()
                                    // For example, with an interval of 120, the sheet opens on the
                                    // tick that brings the shared total to 120 or more.
                                    if (accumulatedRewardedTime >= adMobConfig.rewardedAdIntervalSec) {
                                        showRewardSheet = true
                                    }
                                }
                            }

                            // Hides the controls again while the video plays
                            LaunchedEffect(showControls, isDescriptionExpanded, isPaused) {
                                // Each tap flips isPaused, which is a key, so the three-second
                                // countdown restarts. While paused or while the description is
                                // expanded, the controls stay visible.
                                if (showControls && !isDescriptionExpanded && !isPaused) {
                                    delay(3000)
                                    showControls = false
                                }
                            }

                            LaunchedEffect(video.id) {
                                // The saved position is looked up once per video id, and the
                                // player is created only after this assignment.
                                startSeconds = viewModel.getPlaybackProgress(video.id)
                            }

                            LaunchedEffect(isVisible) {
                                if (isVisible) {
                                    // The view is reported every time the page becomes current,
                                    // including when the user scrolls back to it.
                                    viewModel.onVideoViewed(video.id)
                                }
                            }

                            Box(modifier = Modifier.fillMaxSize()) {
                                if (startSeconds != null) {
                                    // Arguments are passed by position: the video id, a play flag
                                    // that is true only when the page is current and nothing
                                    // covers it, the scroll state, the thumbnail, the preload
                                    // priority, two true flags and the saved start second. After
                                    // these come the pending seek and callbacks for the current
                                    // second, the duration and progress.
                                    YouTubePlayerWrapper(
                                        video.id,
                                        isVisible && !isPaused && !showLoginPrompt && !showRewardSheet,
                                        pagerState.isScrollInProgress,
                                        video.thumbnailUrl,
                                        preloadPriority,
                                        true,
                                        true,
                                        startSeconds!!,
                                        seekToSeconds,
                                        { second -> currentSecond = second },
                                        { duration -> videoDuration = duration },
                                        { current, total -> viewModel.onPlaybackProgress(video.id, current, total) },
                                        onVideoEnded = {
                                            if (isVisible && !pagerState.isScrollInProgress) {
                                                // At the end of a video, the known duration is
                                                // reported as both the position and the total, so
                                                // the view model sees the video as fully played.
                                                // This is skipped if the page is no longer current
                                                // or a scroll is under way.
                                                coroutineScope.launch {
                                                    // Recorded as watched to the end
                                                    viewModel.onPlaybackProgress(video.id, videoDuration, videoDuration)
                                                }
                                            }
                                        },
                                        onPlaybackError = { viewModel.skipVideo(video.id) },
                                        onBufferingStateChange = { buffering -> isVideoPlaying = !buffering },
                                        modifier = Modifier.fillMaxSize()
                                    )
                                }

                                // Tap layer: toggles pause and brings the controls back
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .pointerInput(video.id) {
                                            // This layer covers the player, so taps go here rather
                                            // than to the player view.
                                            detectTapGestures(onTap = {
                                                isPaused = !isPaused
                                                showControls = true
                                            })
                                        }
                                )

                                // The follow state starts as false until the view model's flow
                                // emits for this channel.
                                val isFollowing by viewModel.isFollowing(video.channelId).collectAsState(false)
                                
                                // The episode label is zero-padded to two digits, so episode 3
                                // becomes "EP 03". An episode number of zero or less gives an
                                // empty label.
                                VideoInfoOverlay(
                                    title = video.title,
                                    channelTitle = video.channelTitle,
                                    episodeLabel = if (video.episodeNumber > 0) "EP ${String.format(Locale.getDefault(), "%02d", video.episodeNumber)}" else "",
                                    description = video.description,
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .fillMaxWidth()
                                        .padding(bottom = 8.dp),
                                    channelId = video.channelId,
                                    isFollowing = isFollowing,
                                    currentTime = { currentSecond },
                                    duration = { videoDuration },
                                    isSeries = video.contentType == "SERIES",
                                    compact = false,
                                    onSeek = { seconds -> seekToSeconds = seconds },
                                    onDescriptionExpandedChange = { expanded -> isDescriptionExpanded = expanded },
                                    onContinueSeries = {
                                        coroutineScope.launch {
                                            // The next episode id is fetched inside a coroutine,
                                            // and the navigation callback runs only after it
                                            // returns.
                                            onContinueSeries(viewModel.getContinueVideoId(video))
                                        }
                                    },
                                    onSeriesHome = { 
                                        val id = video.seriesId ?: if (video.contentType == "SERIES") video.id else null
                                        if (id != null) onSeriesHome(id) 
                                    },
                                    onToggleFollow = { viewModel.onToggleFollow(video.channelId, video.channelTitle) }
                                )

                                // The action rail fades in and out with showControls, while the
                                // info overlay above stays on screen.
                                AnimatedVisibility(
                                    visible = showControls,
                                    modifier = Modifier.fillMaxSize(),
                                    enter = fadeIn(),
                                    exit = fadeOut()
                                ) {
                                    Box(modifier = Modifier.fillMaxSize()) {
                                        // Action Rail
                                        VideoActionRail(
                                            likeCount = video.appLikeCount,
                                            commentCount = video.appCommentCount,
                                            shareCount = video.appShareCount,
                                            isLiked = video.isLiked,
                                            isSaved = savedVideoIds.contains(video.id),
                                            onLikeClick = { viewModel.onLikeVideo(video.id) },
                                            onCommentClick = { 
                                                selectedVideoIdForComments = video.id
                                            },
                                            onShareClick = { 
                                                viewModel.onShareVideo(video.id)
                                                val shareUrl = "https://shortsapp.example/video/${video.id}"
                                                val sendIntent = Intent().apply {
                                                    // The share text is the title followed by the video
                                                    // link on a new line, sent as plain text through a
                                                    // system chooser with no title.
                                                    action = Intent.ACTION_SEND
                                                    putExtra(Intent.EXTRA_TEXT, "Check out this drama: ${video.title}\n$shareUrl")
                                                    type = "text/plain"
                                                }
                                                context.startActivity(Intent.createChooser(sendIntent, null))
                                            },
                                            onSaveClick = { viewModel.onSaveVideo(video.id) },
                                            modifier = Modifier
                                                .align(Alignment.BottomEnd)
                                                .padding(bottom = 140.dp),
                                            true
                                        )
                                    }
                                }
                            }

                            // A seek request is handed to the player once, then cleared
                            LaunchedEffect(seekToSeconds) {
                                // Setting the seek to null changes this effect's key, so the
                                // effect runs again and does nothing.
                                if (seekToSeconds != null) {
                                    seekToSeconds = null
                                }
                            }
                        }
                        is FeedItem.Ad -> {
                            // If the native ad fails to load, the view model is asked to skip this
                            // ad item.
                            NativeAdFeedItem(
                                adUnitId = adMobConfig.homeNativeAdUnitId,
                                isProduction = adMobConfig.isProduction,
                                onAdFailed = {
                                    viewModel.skipAdItem(item)
                                }
                            )
                        }
                    }
                }

                // Rewarded ad break dialog
                if (showRewardSheet) {
                    val isRewardedAdReady by AdsManager.isRewardedAdReadyState
                    AlertDialog(
                        onDismissRequest = {
                            showRewardSheet = false
                            viewModel.resetAccumulatedRewardedTime()
                        },
                        confirmButton = {
                            val isAdReady by AdsManager.isRewardedAdReadyState
                            val activity = context as? Activity
                            Button(
                                onClick = {
                                    Log.d("ShortsFeedScreen", "Watch Ad button clicked. adReady=$isAdReady, activity=${activity != null}")
                                    if (isAdReady && activity != null) {
                                        // The rewarded ad is shown with the user's uid, which may
                                        // be null for guests, and the "mid_roll" placement label.
                                        // The first callback grants the reward, and the second
                                        // closes the dialog and resets the shared watch time.
                                        AdsManager.showRewardedAd(
                                            activity,
                                            userProfile?.uid,
                                            "mid_roll",
                                            { _ ->
                                                Log.d("ShortsFeedScreen", "onRewardEarned triggered")
                                                // The reward is a random value between minReward and
                                                // maxReward. For example, with min 5, max 15 and a
                                                // random value of 0.4, the reward is 5 + 10 × 0.4 =
                                                // 9.
                                                userViewModel.rewardForVideoAd(
                                                    adMobConfig.minReward + (adMobConfig.maxReward - adMobConfig.minReward) * Math.random()
                                                )
                                            },
                                            {
                                                Log.d("ShortsFeedScreen", "onAdClosed triggered")
                                                // Closing the sheet changes a key of both timers, so
                                                // counting resumes on the current video. The reset
                                                // makes the next break wait a full interval.
                                                showRewardSheet = false
                                                viewModel.resetAccumulatedRewardedTime()
                                            }
                                        )
                                    } else {
                                        // When no ad is ready or there is no Activity, the same
                                        // button simply closes the dialog and resets the watch
                                        // time, so playback resumes.
                                        Log.d("ShortsFeedScreen", "Ad not ready or activity null, skipping.")
                                        showRewardSheet = false
                                        viewModel.resetAccumulatedRewardedTime()
                                    }
                                },
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)
                            ) {
                                Text(
                                    if (isAdReady) "Watch Ad" else "Skip & Resume",
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    showRewardSheet = false
                                    viewModel.resetAccumulatedRewardedTime()
                                }
                            ) {
                                // Skipping also resets the accumulated time, so the next break
                                // comes a full interval later.
                                Text("Skip", color = Color.Gray)
                            }
                        },
                        title = {
                            Text("Ad Break", color = Color.White, fontWeight = FontWeight.Bold)
                        },
                        text = {
                            Text(
                                if (!isRewardedAdReady) "Loading your reward... Please wait."
                                else if (userProfile != null) "Watch a short ad and earn ZRQ points for your wallet!"
                                else "Watch a short ad to continue! (Log in to earn ZRQ)",
                                color = Color.Gray
                            )
                        },
                        shape = RoundedCornerShape(16.dp),
                        containerColor = Color(0xFF1A1A1A)
                    )
                }
            }
        }

        // Comments Bottom Sheet
        selectedVideoIdForComments?.let { videoId ->
            val comments by viewModel.getComments(videoId).collectAsState(emptyList())

            // Comments for the selected video start as an empty list until the flow emits. The
            // sheet posts, likes, deletes and reports comments through the view model.
            CommentBottomSheet(
                comments = comments,
                onDismiss = { selectedVideoIdForComments = null },
                onAddComment = { text -> viewModel.onAddComment(videoId, text) },
                onLikeComment = { commentId -> viewModel.onLikeComment(commentId) },
                onDeleteComment = { commentId -> viewModel.onDeleteComment(commentId) },
                onReportComment = { commentId -> viewModel.onReportContent(commentId, "COMMENT", "User Report") }
            )
        }

        // Admin Trigger Tap Area (7 taps)
        var tapCount by remember { mutableIntStateOf(0) }
        // The title text doubles as a hidden admin entry point. Its tap counter is never reset by
        // time, so any seven taps in total fire the trigger.
        Text(
            "VIDORA",
            color = CinematicRed,
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
                .pointerInput(Unit) {
                    detectTapGestures {
                        tapCount++
                        if (tapCount >= 7) {
                            // On the seventh tap, the count returns to 0 and the admin callback
                            // runs, so every further seven taps fire it again.
                            tapCount = 0
                            onAdminTrigger()
                        }
                    }
                }
        )
    }
}
