/*
 * Plays a vertically swipeable playlist of videos, one page per video, loaded by
 * SinglePlayerViewModel from the starting videoId and opened at its initialIndex. Each page keeps
 * its own playback, pause and control-visibility state, remembered per video id. The ad flags, the
 * reward dialog flag and the comment sheet selection live at screen level and are shared by all
 * pages. On the current page, two per-second loops drive ads: one counts this video's watch time
 * toward an interstitial checkpoint, and the other adds to a rewarded-time total in the view model
 * and pauses playback for a reward dialog once it reaches its threshold. Likes, saves, follows,
 * shares, comments and playback progress go back to the view models.
 */
package com.quavara.zereqa.ui.profile

import android.app.Activity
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.quavara.zereqa.ui.components.CommentBottomSheet
import com.quavara.zereqa.ui.components.VideoActionRail
import com.quavara.zereqa.ui.components.VideoInfoOverlay
import com.quavara.zereqa.ui.components.VideoTitleOverlay
import com.quavara.zereqa.ui.components.YouTubePlayerWrapper
import com.quavara.zereqa.ui.theme.CinematicRed
import com.quavara.zereqa.util.AdsManager
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Full-feature video player with series playlist support.
 * Supports vertical swipe and plays videos one at a time.
 */
@Composable
fun SingleVideoPlayerScreen(
    videoId: String,
    onBack: () -> Unit,
    onSeriesHomeClick: (String) -> Unit = {},
    viewModel: SinglePlayerViewModel = hiltViewModel(),
    userViewModel: UserViewModel = hiltViewModel()
) {
    val playlist by viewModel.playlist.collectAsState()
    val initialIndex by viewModel.initialIndex.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val accumulatedRewardedTime by viewModel.accumulatedRewardedTime.collectAsState()
    val adMobConfig by userViewModel.adMobConfig.collectAsState()
    val userProfile by userViewModel.userProfile.collectAsState()
    val claimState by userViewModel.claimState.collectAsState()
    val context = LocalContext.current
    // Lives outside the pager, so the screen shows at most one comment sheet at a time, whichever
    // page opened it; null means no sheet.
    var selectedCommentVideoId by remember { mutableStateOf<String?>(null) }
    // Shared by every page. It is set by both the swipe interstitial and the mid-roll
    // interstitial, and while it is true no page's player is told to play and both watch-time
    // loops stay idle.
    var isAdShowing by remember { mutableStateOf(false) }
    // Screen-wide, so the reward dialog also stops the watch-time loops on every page; only the
    // current page draws the dialog.
    var showRewardDialog by remember { mutableStateOf(false) }
    // Both watch-time loops need at least RESUMED. Moving the app to the background changes this
    // key, which cancels the loops so that time away from the screen is not counted.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsStateWithLifecycle()

    // Keyed on videoId, so opening the screen for another video reloads the playlist and
    // initialIndex.
    LaunchedEffect(videoId) { viewModel.loadVideoAndPlaylist(videoId) }

    // The rewarded ad's message from rewardForVideoAd is shown once, then cleared
    LaunchedEffect(claimState) {
        (claimState as? ClaimState.Success)?.let {
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            // Clearing the state after the toast keeps the same Success from showing again when
            // this effect is recomposed.
            userViewModel.clearClaimState()
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)) {

        // While loading, only the spinner and the back button are shown; the pager and its
        // per-page state are not composed yet.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = CinematicRed
            )
        } else {
            // An empty playlist after loading leaves only the back button on screen.
            if (playlist.isNotEmpty()) {
                // initialPage is read only when the state is first remembered; later changes to
                // initialIndex are applied by the scrollToPage effect below.
                val pagerState = rememberPagerState(
                    initialPage = initialIndex,
                    pageCount = { playlist.size }
                )
                val coroutineScope = rememberCoroutineScope()

                // Show interstitial ad when swiping to a new video
                LaunchedEffect(pagerState.currentPage) {
                    // Keyed on currentPage, so the first composition at initialIndex shows no ad.
                    // Any page other than initialIndex triggers one: with initialIndex 3, swiping
                    // to 4 shows an ad, and swiping back to 3 does not.
                    if (pagerState.currentPage != initialIndex) {
                        isAdShowing = true
                        val activity = context as Activity
                        AdsManager.showInterstitial(activity) {
                            isAdShowing = false
                            Log.d("SinglePlayer", "Interstitial closed")
                        }
                    }
                }

                // Sync pager with initialIndex after data loads
                LaunchedEffect(initialIndex, playlist.size) {
                    // The range check keeps scrollToPage inside 0 until playlist.size. If
                    // initialIndex is 5 but only 4 videos are loaded, the pager stays where it is.
                    if (playlist.isNotEmpty() && initialIndex in playlist.indices) {
                        pagerState.scrollToPage(initialIndex)
                    }
                }

                // Pages are keyed by video id, so the state remembered inside a page follows its
                // video if the playlist changes. The index fallback covers a key request beyond
                // the current list size.
                VerticalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    key = { index -> if (index < playlist.size) playlist[index].id else index.toString() },
                    beyondViewportPageCount = 1 // Keep the previous and next page composed for preloading
                ) { page ->
                    val video = playlist[page]
                    val isCurrentPage = pagerState.currentPage == page
                    // With currentPage 5: page 5 gets 0, page 6 (the next one) gets 1, page 4 gets
                    // 2, and any other page gets 3.
                    val preloadPriority = when {
                        page == pagerState.currentPage -> 0
                        page == pagerState.currentPage + 1 -> 1
                        page == pagerState.currentPage - 1 -> 2
                        else -> 3
                    }

                    // Not keyed on video.id, but the pager keys pages by id, so each video still
                    // gets its own copy.
                    var playbackPosition by remember { mutableStateOf(0f) }
                    var playbackDuration by remember { mutableStateOf(0f) }
                    // Passed to the player as seekToPosition. The effect at the end of the page
                    // sets it back to null.
                    var pendingSeek by remember { androidx.compose.runtime.mutableStateOf<Float?>(null) }
                    var resumePosition by remember(video.id) { mutableStateOf<Float?>(null) }
                    // Paused for an ad or by a tap (TapToggleHandler)
                    val isPausedManual = remember(video.id) { mutableStateOf(false) }
                    // Delegates to the same MutableState that TapToggleHandler gets. A tap pause
                    // and an ad pause are therefore one flag, and either one stops playback and
                    // both watch-time loops.
                    var isPausedForAd by isPausedManual
                    val isControlsVisible = remember(video.id) { mutableStateOf(true) }
                    var controlsVisible by isControlsVisible
                    var showDescription by remember(video.id) { mutableStateOf(false) }
                    var isPlaying by remember(video.id) { mutableStateOf(false) }
                    var watchedSeconds by remember(video.id) { mutableStateOf(0f) }
                    // -1 means no checkpoint yet. The interstitial loop needs a value of 0 or
                    // more, so it stays idle until the config effect below sets one.
                    var nextInterstitialAt by remember(video.id) { mutableStateOf(-1f) }

                    // Schedule the interstitial checkpoint for this video
                    LaunchedEffect(video.id, adMobConfig) {
                        // With interstitialCooldownSec 60, the first mid-roll interstitial comes
                        // after 60 counted seconds of this video.
                        nextInterstitialAt = adMobConfig.interstitialCooldownSec.toFloat()
                    }

                    // 1. Wall-clock watch time; shows an interstitial once the checkpoint is reached
                    LaunchedEffect(isCurrentPage, isPausedForAd, pagerState.isScrollInProgress, isPlaying, nextInterstitialAt, lifecycleState, isAdShowing, showRewardDialog) {
                        // Any change to a key cancels the running loop and checks the conditions
                        // again. watchedSeconds is remembered per video, so counting picks up
                        // where it stopped. Buffering sets isPlaying to false, so buffering time
                        // is not counted.
                        if (isCurrentPage && !isPausedForAd && !pagerState.isScrollInProgress && isPlaying && nextInterstitialAt >= 0f && !isAdShowing && !showRewardDialog && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                            while (isActive) {
                                delay(1000L)
                                watchedSeconds += 1f
                                if (watchedSeconds >= nextInterstitialAt) {
                                    isAdShowing = true
                                    AdsManager.showInterstitial(context as Activity, isMidRoll = true) {
                                        isAdShowing = false
                                    }
                                    // With a cooldown of 60, the ad at 60 s moves the checkpoint
                                    // to 120. The new checkpoint and isAdShowing both restart this
                                    // effect, which then waits until the ad is closed.
                                    nextInterstitialAt = watchedSeconds + adMobConfig.interstitialCooldownSec
                                    // Leaving the loop here hands control back to the key changes
                                    // above; the next run of the effect starts counting again.
                                    break
                                }
                            }
                        }
                    }

                    // 2. Rewarded watch time; pauses playback and offers a rewarded ad at the threshold
                    LaunchedEffect(isCurrentPage, isPausedForAd, pagerState.isScrollInProgress, isPlaying, adMobConfig, lifecycleState, isAdShowing, showRewardDialog) {
                        if (isCurrentPage && !isPausedForAd && !pagerState.isScrollInProgress && isPlaying && !isAdShowing && !showRewardDialog && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                            while (isActive) {
                                delay(1000L)
                                // The rewarded total lives in the view model, and this screen does
                                // not reset it on a page change. It therefore keeps growing across
                                // videos until one of the dialog paths resets it.
                                viewModel.incrementAccumulatedRewardedTime()
                                // With rewardedAdIntervalSec 300, the dialog opens once the total
                                // reaches 300 s. The total is read from the collected state, not
                                // from the increment call.
                                if (accumulatedRewardedTime >= adMobConfig.rewardedAdIntervalSec) {
                                    // Setting the shared pause flag makes the player's isPlaying
                                    // argument false. The reward dialog flag then stops the loops
                                    // on every page.
                                    isPausedForAd = true
                                    showRewardDialog = true
                                    break
                                }
                            }
                        }
                    }

                    // ── Following + saved state ──────────────────────────────────
                    val isFollowing by viewModel.isFollowing(video.channelId)
                        .collectAsState(false)

                    val savedIds by viewModel.savedVideoIds.collectAsState()

                    // Hide the controls after a while unless the description is open or playback is paused for an ad
                    LaunchedEffect(controlsVisible, showDescription, isPausedForAd) {
                        // A change to any key restarts the 4 s timer, so showing the controls
                        // again gives them a fresh 4 s. An open description or a pause keeps them
                        // on screen.
                        if (controlsVisible && !showDescription && !isPausedForAd) {
                            delay(4000L)
                            controlsVisible = false
                        }
                    }

                    // Record unique view when current page settles
                    LaunchedEffect(isCurrentPage) {
                        // This fires every time this page becomes current again, not just the
                        // first time, once the page has stayed current for 2s (after the resume
                        // position below has been read).
                        SingleVideoPlayerScreenVideoViewed(isCurrentPage, viewModel, video)
                    }

                    // Load the saved resume position for this video
                    LaunchedEffect(video.id) {
                        // The player below is composed only once this is non-null. If the view
                        // model returns null, this page shows no player.
                        resumePosition = viewModel.getPlaybackProgress(video.id)
                    }

                    // Children are drawn in order: player, reward dialog, tap layer, action rail,
                    // then the overlays. The controls are drawn above the tap layer, so their own
                    // buttons get touches first.
                    Box(modifier = Modifier.fillMaxSize()) {

                        // The player is shown once the resume position is known
                        resumePosition?.let { startPosition ->
                            YouTubePlayerWrapper(
                                videoId = video.id,
                                isPlaying = isCurrentPage && !isPausedForAd && !isAdShowing,
                                isScrolling = pagerState.isScrollInProgress,
                                thumbnailUrl = video.thumbnailUrl,
                                priority = preloadPriority,
                                initialPlaybackPosition = startPosition,
                                seekToPosition = pendingSeek,
                                onCurrentTimeUpdate = { playbackPosition = it },
                                onDurationUpdate = { playbackDuration = it },
                                onPlaybackProgress = { pos, dur ->
                                    viewModel.onPlaybackProgress(video.id, pos, dur)
                                },
                                onVideoEnded = {
                                    if (isCurrentPage && pagerState.currentPage < playlist.size - 1) {
                                        // The isCurrentPage check stops a preloaded neighbour's
                                        // end event from moving the pager. The size check means
                                        // the last video stays put when it ends.
                                        coroutineScope.launch {
                                            // A PageAdvancer is built with the pager state and
                                            // invoked with this launched coroutine scope.
                                            PageAdvancer(pagerState)(this)
                                        }
                                    }
                                },
                                onBufferingStateChange = { buffering ->
                                    isPlaying = !buffering
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        // Only the current page shows the dialog, so answering it unpauses that page
                        if (showRewardDialog && isCurrentPage) {
                            // Read again in the confirm button as adReady. Both come from the same
                            // AdsManager state, so the message and the button label agree.
                            val isRewardReady by AdsManager.isRewardedAdReadyState
                            AlertDialog(
                                onDismissRequest = {
                                    showRewardDialog = false
                                    isPausedForAd = false
                                    viewModel.resetAccumulatedRewardedTime()
                                },
                                confirmButton = {
                                    val adReady by AdsManager.isRewardedAdReadyState
                                    val activity = context as? Activity
                                    Button(
                                        onClick = {
                                            Log.d("SinglePlayerScreen", "Watch Ad button clicked. adReady=$adReady, activity=${activity != null}")
                                            if (adReady && activity != null) {
                                                // The user id is null when no profile is loaded. The
                                                // reward callback and the close callback are passed
                                                // as the last two arguments.
                                                AdsManager.showRewardedAd(
                                                    activity,
                                                    userProfile?.uid,
                                                    "mid_roll",
                                                    { _ ->
                                                        Log.d("SinglePlayerScreen", "onRewardEarned triggered")
                                                        // The reward is spread evenly between minReward and
                                                        // maxReward. For example, min 5, max 15 and random
                                                        // 0.3 give 5 + 10 × 0.3 = 8.0. Math.random() is
                                                        // below 1, so the result never quite reaches
                                                        // maxReward.
                                                        userViewModel.rewardForVideoAd(
                                                            adMobConfig.minReward + (adMobConfig.maxReward - adMobConfig.minReward) * Math.random()
                                                        )
                                                    },
                                                    {
                                                        Log.d("SinglePlayerScreen", "onAdClosed triggered")
                                                        // Dismiss, Cancel, Skip and ad-close all clear the
                                                        // same three things: the dialog flag, the pause flag
                                                        // and the rewarded total. Any new exit path has to
                                                        // clear all three, or playback stays paused or the
                                                        // dialog reopens right away.
                                                        showRewardDialog = false
                                                        isPausedForAd = false
                                                        viewModel.resetAccumulatedRewardedTime()
                                                    }
                                                )
                                            } else {
                                                // Without a ready ad or an Activity, the button acts
                                                // as a skip, so the user is never stuck on a paused
                                                // video.
                                                Log.d("SinglePlayerScreen", "Ad not ready or activity null, skipping.")
                                                showRewardDialog = false
                                                isPausedForAd = false
                                                viewModel.resetAccumulatedRewardedTime()
                                            }
                                        },
                                        enabled = true,
                                        colors = ButtonDefaults.buttonColors(containerColor = CinematicRed)
                                    ) {
                                        // The label follows the same ready flag that onClick
                                        // checks, so "Watch Ad" appears only when clicking will
                                        // try to show the ad.
                                        Text(if (adReady) "Watch Ad" else "Skip & Resume", fontWeight = FontWeight.Bold)
                                    }
                                },
                                dismissButton = {
                                    TextButton(onClick = {
                                        showRewardDialog = false
                                        isPausedForAd = false
                                        viewModel.resetAccumulatedRewardedTime()
                                    }) {
                                        // Cancel has the same effect as dismissing the dialog.
                                        Text("Cancel", color = Color.Gray)
                                    }
                                },
                                title = { Text("Ad Break", color = Color.White, fontWeight = FontWeight.Bold) },
                                text = {
                                    Text(
                                        if (!isRewardReady) "Loading your reward... Please wait."
                                        else if (userProfile != null) "Watch a short ad and earn ZRQ points for your wallet!"
                                        else "Watch a short ad to continue! (Log in to earn ZRQ)",
                                        color = Color.Gray
                                    )
                                },
                                shape = RoundedCornerShape(16.dp),
                                containerColor = Color(0xFF1A1A1A)
                            )
                        }

                        // Tap layer: pauses or resumes and shows the controls
                        Box(modifier = Modifier
                            .fillMaxSize()
                            .pointerInput(video.id, TapToggleHandler(isPausedManual, isControlsVisible)))

                        // ── ACTION BUTTONS ───────────────────────────────────────
                        AnimatedVisibility(
                            visible = controlsVisible,
                            modifier = Modifier.fillMaxSize(),
                            enter = fadeIn(), exit = fadeOut()
                        ) {
                            // The rail sits 140 dp above the bottom so it clears the info overlay
                            // that VideoInfoOverlay draws at the bottom start.
                            Box(modifier = Modifier.fillMaxSize()) {
                                // Right action rail
                                VideoActionRail(
                                    likeCount = video.appLikeCount,
                                    commentCount = video.appCommentCount,
                                    shareCount = video.appShareCount,
                                    isLiked = video.isLiked,
                                    isSaved = video.id in savedIds,
                                    onLikeClick = { viewModel.onLikeVideo(video.id) },
                                    onCommentClick = { selectedCommentVideoId = video.id },
                                    onShareClick = {
                                        viewModel.onShareVideo(video.id)
                                        // Trigger actual system share dialog
                                        val shareLink = "https://shortsapp.example/video/${video.id}"
                                        val sendIntent = android.content.Intent().apply {
                                            // A plain-text send intent carrying the title and a
                                            // link built from the video id, shown through the
                                            // system chooser with no title.
                                            action = android.content.Intent.ACTION_SEND
                                            putExtra(android.content.Intent.EXTRA_TEXT, "Check out this drama: ${video.title}\n$shareLink")
                                            type = "text/plain"
                                        }
                                        context.startActivity(android.content.Intent.createChooser(sendIntent, null))
                                    },
                                    onSaveClick = {
                                        viewModel.onSaveVideo(video.id)
                                    },
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(bottom = 140.dp),
                                    isCompact = false
                                )
                            }
                        }

                        // Drawn at the top start, where the back button outside the pager also
                        // sits.
                        VideoTitleOverlay(
                            title = video.title,
                            modifier = Modifier.align(Alignment.TopStart)
                        )

                        // Episode 3 becomes "EP 03" and 12 becomes "EP 12". A number of 0 or less
                        // gives an empty label.
                        VideoInfoOverlay(
                            title = video.title,
                            channelTitle = video.channelTitle,
                            episodeLabel = if (video.episodeNumber > 0) {
                                "EP ${String.format(Locale.getDefault(), "%02d", video.episodeNumber)}"
                            } else {
                                ""
                            },
                            description = video.description,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .padding(bottom = 8.dp),
                            channelId = video.channelId,
                            isFollowing = isFollowing,
                            currentTime = { playbackPosition },
                            duration = { playbackDuration },
                            isSeries = video.contentType == "SERIES",
                            onSeek = { pendingSeek = it },
                            onDescriptionExpandedChange = { showDescription = it },
                            onSeriesHome = {
                                val seriesId = video.seriesId
                                    ?: if (video.contentType == "SERIES") video.id else null
                                if (seriesId != null) {
                                    onSeriesHomeClick(seriesId)
                                }
                            },
                            onToggleFollow = {
                                viewModel.onToggleFollow(video.channelId, video.channelTitle)
                            }
                        )

                        // Setting the seek back to null means a later seek to the same position is
                        // still a state change the player will see.
                        LaunchedEffect(pendingSeek) {
                            if (pendingSeek != null) {
                                delay(500L) // Give the player time to apply the seek
                                pendingSeek = null
                            }
                        }
                    }
                }
            }
        }

        // Back button
        IconButton(onClick = onBack,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
                .size(40.dp)
                .background(Color.Black.copy(alpha = 0.4f), CircleShape),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }

        // Comment bottom sheet
        selectedCommentVideoId?.let { commentVideoId ->
            CommentBottomSheet(
                comments = viewModel.getComments(commentVideoId)
                    .collectAsState(emptyList()).value,
                onDismiss = { selectedCommentVideoId = null },
                onAddComment = { viewModel.onAddComment(commentVideoId, it) },
                onLikeComment = { viewModel.onLikeComment(it) },
                onDeleteComment = { viewModel.onDeleteComment(it) },
                onReportComment = { viewModel.onReportContent(it.toString(), "COMMENT", "User Report") }
            )
        }
    }
}
