/*
 * Turns a YouTube link or bare ID into a video ID and shows that video in a Compose cell that
 * stacks a thumbnail, an embedded player view and opaque masks. The composable builds one
 * YouTubePlayerView only when priority is 2 or lower. Its listener writes Compose state (player
 * handle, ready, started, error, retry count), and the LaunchedEffect blocks read that state to
 * load, cue, play, pause, mute, seek and retry. Caller values and callbacks are wrapped with
 * rememberUpdatedState, so the long-lived listener always sees the latest priority, play flag and
 * lambdas. JavaScript run in the player's WebView hides page elements and lowers playback quality,
 * using a page-level interval that the state listener starts and stops.
 */
package com.quavara.zereqa.ui.components

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.quavara.zereqa.ui.theme.BackgroundDark
import kotlinx.coroutines.delay

// ── URL / ID extractor ────────────────────────────────────────────────────────
// Safely extracts a bare 11-char YouTube video ID from any input format:
//   "abc123def45"                           → "abc123def45"
//   "https://youtu.be/abc123def45"          → "abc123def45"
//   "https://www.youtube.com/watch?v=abc…"  → "abc123def45"
//   "https://www.youtube.com/shorts/abc…"   → "abc123def45"
//   "https://www.youtube.com/embed/abc…"    → "abc123def45"
fun extractVideoId(input: String): String {
    // Blank input returns an empty ID at once, before any parsing.
    if (input.isBlank()) return ""
    // Trimming comes before the length check, so " abc123def45 " still counts as a bare 11-char
    // ID.
    val trimmed = input.trim()
    // Plain 11-char ID – no slashes or question marks
    if (trimmed.length == 11 && !trimmed.contains("/") && !trimmed.contains("?")) return trimmed
    // "v=" is tested first, so any link that carries a v= query is read from the query.
    // substringBefore returns the whole rest when its delimiter is absent, so
    // "watch?v=abc123def45" with no "&" still yields "abc123def45". Inputs matching no branch are
    // returned trimmed and unchanged.
    return try {
        when {
            "v="          in trimmed -> trimmed.substringAfter("v=").substringBefore("&")
            "youtu.be/"   in trimmed -> trimmed.substringAfter("youtu.be/").substringBefore("?").substringBefore("/")
            "embed/"      in trimmed -> trimmed.substringAfter("embed/").substringBefore("?").substringBefore("/")
            "shorts/"     in trimmed -> trimmed.substringAfter("shorts/").substringBefore("?").substringBefore("/")
            else         -> trimmed
        }
    } catch (_: Exception) { trimmed }
}

// ── YouTubePlayerWrapper ──────────────────────────────────────────────────────
@Composable
fun YouTubePlayerWrapper(
    videoId: String,
    isPlaying: Boolean,
    isScrolling: Boolean,
    thumbnailUrl: String,
    priority: Int = 0,      // 0 = Active (plays), 1 = Pre-loaded (muted/paused), 2 = Background (cued), 3+ = No WebView
    shouldLoop: Boolean = false,
    isTopMaskSolid: Boolean = false, // Fully opaque top mask
    initialPlaybackPosition: Float = 0f,
    seekToPosition: Float? = null,
    onCurrentTimeUpdate: (Float) -> Unit = {},
    onDurationUpdate: (Float) -> Unit = {},
    onPlaybackProgress: (Float, Float) -> Unit = { _, _ -> },
    onPlaybackError: () -> Unit = {},
    onVideoEnded: () -> Unit = {},
    onBufferingStateChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Context for building the player view.
    val context = LocalContext.current
    // The view later observes this owner's lifecycle in the DisposableEffect below.
    val lifecycleOwner = LocalLifecycleOwner.current

    // The listener is created once inside remember. Without these holders it would keep reading
    // the priority, flags and callbacks from its first composition.
    val currentPriority      by rememberUpdatedState(priority)
    val currentIsPlaying     by rememberUpdatedState(isPlaying)
    val currentShouldLoop    by rememberUpdatedState(shouldLoop)
    val currentOnTimeUpdate  by rememberUpdatedState(onCurrentTimeUpdate)
    val currentOnDuration    by rememberUpdatedState(onDurationUpdate)
    val currentOnProgress    by rememberUpdatedState(onPlaybackProgress)
    val currentOnError       by rememberUpdatedState(onPlaybackError)
    val currentOnEnded       by rememberUpdatedState(onVideoEnded)
    val currentOnBuffering   by rememberUpdatedState(onBufferingStateChange)

    // The listener callbacks write these states. Each write recomposes the cell and restarts any
    // effect keyed on it.
    var youTubePlayer     by remember { mutableStateOf<YouTubePlayer?>(null) }
    var isPlayerReady     by remember { mutableStateOf(false) }
    var isVideoStarted    by remember { mutableStateOf(false) }
    var playbackError     by remember { mutableStateOf(false) }
    // Holds the ID last reported by the player or last loaded by the ID-change effect. A mismatch
    // with safeVideoId is what triggers a new load.
    var lastLoadedVideoId by remember { mutableStateOf<String?>(null) }
    // Counts reloads for the current video. onError and the watchdog share it and stop at 2. It
    // returns to 0 when playback reaches PLAYING or the ID changes.
    var retryCount        by remember { mutableStateOf(0) }
    // Stays null until the posted search inside the player view runs, so every script call goes
    // through ?.
    var webView           by remember { mutableStateOf<WebView?>(null) }

    // Priorities 0, 1 and 2 get a player. Priority 3 or higher shows only the thumbnail layers.
    val shouldCreatePlayer = priority <= 2
    // Keyed on the raw input, so parsing reruns only when videoId changes.
    val safeVideoId = remember(videoId) { extractVideoId(videoId) }
    // Lets the listener read the latest parsed ID instead of the one captured when the view was
    // built.
    val currentVideoId by rememberUpdatedState(safeVideoId)

    // ── Player view creation ───────────────────────────────────────────────
    val youTubePlayerView = remember(shouldCreatePlayer) {
        // Keyed on shouldCreatePlayer. Crossing from 2 to 3 drops the view, and crossing back
        // builds and initializes a fresh one.
        if (!shouldCreatePlayer) return@remember null

        // Automatic initialization is off, so the initialize call at the end of this block, with
        // the custom options, is the only one.
        YouTubePlayerView(context).also { view ->
            view.enableAutomaticInitialization = false
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // post runs after this remember block returns, which is after initialize has been
            // called. The search therefore runs once the view has been initialized.
            view.post {
                val found = findWebView(view)
                webView = found
                found?.let { wv -> optimizeWebView(wv) }
            }

            // Closes over the composable's state, so each callback updates the UI directly.
            val listener = object : AbstractYouTubePlayerListener() {
                // Last reported player state and video duration
                private var lastState = PlayerConstants.PlayerState.UNKNOWN
                // Starts at 0, so progress reported before the duration event arrives as (second,
                // 0).
                private var videoDuration = 0f

                // Chooses the first action once the player is ready: a saved position wins, then
                // an active playing cell loads from 0, then a pre-loaded cell loads paused and
                // muted, and any other cell only cues.
                override fun onReady(readyPlayer: YouTubePlayer) {
                    youTubePlayer = readyPlayer
                    isPlayerReady = true

                    // Invoke the page's ad lock hook, if defined
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Runs 500 ms after ready, and calls the page hook only if the page
                        // defines it. If webView is still null at that point, the call is skipped.
                        webView?.evaluateJavascript("window._lockAds && window._lockAds();", null)
                    }, 500)

                    // A positive start position loads at any priority. For example, priority 2 at
                    // 12.5 loads at 12.5, then the priority effect pauses and mutes it because
                    // priority > 0.
                    if (initialPlaybackPosition > 0f) {
                        readyPlayer.loadVideo(currentVideoId, initialPlaybackPosition)
                    } else if (currentPriority == 0 && currentIsPlaying) {
                        readyPlayer.loadVideo(currentVideoId, 0f)
                    } else if (currentPriority == 1) {
                        // Pre-loading: Load video muted/paused in background for instant switch
                        readyPlayer.loadVideo(currentVideoId, initialPlaybackPosition)
                        // Pausing and muting right after loadVideo keeps a pre-loaded cell silent
                        // while its video loads.
                        readyPlayer.pause()
                        readyPlayer.mute()
                    } else {
                        // Cueing shows the video at the position without starting playback.
                        // VIDEO_CUED below starts it if the cell becomes active and playing.
                        readyPlayer.cueVideo(currentVideoId, initialPlaybackPosition)
                    }
                }

                override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                    // Recording the reported ID stops the ID-change effect from loading the same
                    // video again.
                    if (lastLoadedVideoId != videoId) lastLoadedVideoId = videoId
                    // Only the active, playing cell is told to play when a new video is set.
                    if (currentPriority == 0 && currentIsPlaying) youTubePlayer.play()
                }

                override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                    // Cached so every onCurrentSecond tick can report progress against the
                    // duration.
                    videoDuration = duration
                    currentOnDuration(duration)
                }

                // Fires on every time report at any priority, so pre-loaded cells also call the
                // time and progress callbacks.
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    currentOnTimeUpdate(second)
                    currentOnProgress(second, videoDuration)

                    // Only the active cell runs the hiding and quality script, and it runs it on
                    // every tick.
                    if (currentPriority == 0) {
                        // Hide player chrome and ads, enforce low quality
                        webView?.evaluateJavascript("""
                            (function() {
                                // Specific Chrome hiding
                                document.querySelector('.ytp-chrome-top')?.style.setProperty('display', 'none', 'important');
                                document.querySelector('.ytp-chrome-bottom')?.style.setProperty('display', 'none', 'important');
                                // Hide ads
                                document.querySelectorAll('.ytp-ad-skip-button-modern, .ytp-ad-overlay-container, .ytp-ad-player-overlay').forEach(el => el.style.display = 'none');
                                // Continuous quality enforcement
                                var p = document.getElementById('movie_player');
                                if (p && p.setPlaybackQuality) p.setPlaybackQuality('small');
                            })()
                        """.trimIndent(), null)

                        // lastState comes from onStateChange. Ticks while not PLAYING never mark
                        // the video started.
                        if (lastState != PlayerConstants.PlayerState.PLAYING) return

                        // A tick after a retry, or the first tick past 0.2 s, marks the video
                        // started and clears the error. That change fades the thumbnail out and
                        // ends the watchdog.
                        if (retryCount > 0 || (!isVideoStarted && second > 0.2f)) {
                            retryCount = 0
                            playbackError = false
                            isVideoStarted = true
                        }
                    }
                }

                // The first chain only reports buffering on/off. The second chain does the work
                // for each state.
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    lastState = state
                    // UNSTARTED means a new video has begun. Clearing started and error brings the
                    // thumbnail back and lets the watchdog run again.
                    if (state == PlayerConstants.PlayerState.UNSTARTED) {
                        isVideoStarted = false
                        playbackError = false
                    } else if (state == PlayerConstants.PlayerState.BUFFERING) {
                        currentOnBuffering(true)
                    } else if (state == PlayerConstants.PlayerState.PLAYING) {
                        currentOnBuffering(false)
                    } else if (state == PlayerConstants.PlayerState.PAUSED) {
                        currentOnBuffering(false)
                    }

                    // Reaching PLAYING resets the retry count and marks the video started,
                    // whatever the current second is.
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        if (retryCount > 0) { retryCount = 0; playbackError = false }
                        isVideoStarted = true
                        currentOnBuffering(false)
                        
                        // ── Instant Ad Hiding ────────────────────────────────
                        webView?.evaluateJavascript("""
                            (function() {
                                var style = document.getElementById('zereqa-hide-ui');
                                if (style) {
                                    style.innerHTML += '.ytp-chrome-top, .ytp-chrome-bottom, .ytp-watermark, .ytp-youtube-button, .ytp-pause-overlay, .ytp-ce-element, .ytp-gradient-top, .ytp-gradient-bottom, .ytp-show-cards-title, .ytp-share-button, .ytp-ad-skip-button-modern, .ytp-ad-overlay-container, .ytp-ad-player-overlay { display: none !important; }';
                                }
                            })()
                        """.trimIndent(), null)
                        // Calls the page hook again, if it is defined, each time playback starts.
                        webView?.evaluateJavascript("window._lockAds && window._lockAds();", null)
                        
                        // Quality enforcement and interval cleanup
                        webView?.injectLowQualityJs()
                        // injectLowQualityJs does one pass and starts the 1 s interval if none
                        // exists. This clear then stops it, so PLAYING leaves only the single
                        // pass.
                        webView?.clearQualityIntervalJs()
                    } else if (state == PlayerConstants.PlayerState.PAUSED) {
                        currentOnBuffering(false)
                        // Stops any running quality interval while paused.
                        webView?.clearQualityIntervalJs()
                    } else if (state == PlayerConstants.PlayerState.ENDED) {
                        // End handling applies only to the active cell. It reports the end, and
                        // with looping on it seeks to 0 and plays. The injected script restarts
                        // the interval for up to 20 s.
                        if (currentPriority == 0) {
                            currentOnBuffering(false)
                            webView?.injectLowQualityJs()
                            currentOnEnded()
                            if (currentShouldLoop) { 
                                youTubePlayer.seekTo(0f)
                                youTubePlayer.play() 
                            }
                        }
                    } else if (state == PlayerConstants.PlayerState.VIDEO_CUED) {
                        // A cued video does not start by itself, so an active playing cell starts
                        // it here.
                        if (currentPriority == 0 && currentIsPlaying) youTubePlayer.play()
                    }
                }

                // HTML_5_PLAYER errors are ignored. Other errors reload from 0 up to twice, so the
                // count goes 0→1→2, and the third error sets playbackError and notifies the
                // caller.
                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                    if (error == PlayerConstants.PlayerError.HTML_5_PLAYER) return
                    if (retryCount < 2) {
                        retryCount++
                        youTubePlayer.loadVideo(currentVideoId, 0f)
                    } else {
                        playbackError = true
                        currentOnError()
                    }
                }
            }

            // No controls, no autoplay, no annotations (policy 3), no captions, and the player
            // starts muted. Only the priority effect unmutes, and only for the active playing
            // cell.
            val options = IFramePlayerOptions.Builder() // 12.1.0 takes no context
                .controls(0).autoplay(0).rel(0).ivLoadPolicy(3).ccLoadPolicy(0)
                .mute(1)
                .build()

            // onReady fires later, asynchronously, after initialization.
            view.initialize(listener, options)
        }
    }

    // 2-second watchdog
    LaunchedEffect(isPlaying, isVideoStarted, isPlayerReady, priority, safeVideoId) {
        // Runs only for an active, playing, ready cell that has not started. Any key change
        // cancels the pending delay. For example, if the video starts at 1.5 s, the effect
        // restarts and returns at once.
        if (priority != 0 || !isPlaying || !isPlayerReady || isVideoStarted) return@LaunchedEffect
        delay(2000)
        // After 2 s with no start and no error, reload from 0 and count the retry. This shares the
        // cap of 2 with onError.
        if (!isVideoStarted && !playbackError) {
            if (retryCount < 2) {
                retryCount++
                youTubePlayer?.loadVideo(safeVideoId, 0f)
            } else {
                playbackError = true
                onPlaybackError()
            }
        }
    }

    // Attach the player; on dispose (or when the view is replaced) detach and release it
    DisposableEffect(lifecycleOwner, youTubePlayerView) {
        // Keyed on the view, so dropping or replacing it disposes the old registration before the
        // new one is added.
        youTubePlayerView?.let { lifecycleOwner.lifecycle.addObserver(it) }
        YouTubePlayerDisposable(youTubePlayerView, lifecycleOwner)
    }

    // Reset tracking ONLY on video ID change
    LaunchedEffect(safeVideoId, isPlayerReady, priority) {
        // Does nothing until onReady has set isPlayerReady.
        if (!isPlayerReady) return@LaunchedEffect

        // For a new ID, reset the tracking and record the ID before loading. A later onVideoId for
        // the same ID then changes nothing.
        if (lastLoadedVideoId != safeVideoId) {
            isVideoStarted     = false
            playbackError      = false
            retryCount         = 0
            lastLoadedVideoId  = safeVideoId
            
            // Same three-way choice as onReady, except a saved position does not take precedence
            // here.
            if (priority == 0 && isPlaying) {
                // Active: load and play
                youTubePlayer?.loadVideo(safeVideoId, initialPlaybackPosition)
            } else if (priority == 1) {
                // Init as Pre-loaded (Muted)
                youTubePlayer?.loadVideo(safeVideoId, initialPlaybackPosition)
                youTubePlayer?.pause()
                youTubePlayer?.mute()
            } else {
                // Priority 2 and an inactive priority 0 only cue the video.
                youTubePlayer?.cueVideo(safeVideoId, initialPlaybackPosition)
            }
        } else if (priority == 0 && !isVideoStarted && isPlaying) {
            // Force play if already ready but not started
            youTubePlayer?.play()
        }
    }

    // Observe priority and playback state
    LaunchedEffect(isPlaying, isScrolling, isPlayerReady, priority) {
        // The player is null before onReady. The effect reruns when isPlayerReady changes, so it
        // still runs once the player exists.
        val player = youTubePlayer ?: return@LaunchedEffect
        // For the active cell, sound and playback follow isPlaying. Any other priority is always
        // paused and muted. isScrolling only re-applies the same rule when it changes.
        if (isPlayerReady && priority == 0) {
            if (isPlaying) { player.unMute(); player.play() }
            else          { player.pause(); player.mute() }
        } else if (isPlayerReady && priority > 0) {
            player.pause()
            player.mute()
        }
    }

    // Seek to requested position
    LaunchedEffect(seekToPosition) {
        // Keyed only on seekToPosition, so passing the same value twice does not seek again.
        val player = youTubePlayer ?: return@LaunchedEffect
        // Seeks only on the active cell, and only once it is ready.
        if (isPlayerReady && seekToPosition != null && priority == 0) {
            player.seekTo(seekToPosition)
        }
    }

    // ── Thumbnail cross-fade ───────────────────────────────────────────────
    val thumbnailAlpha by animateFloatAsState(
        targetValue   = if (isVideoStarted && isPlayerReady && priority == 0) 0f else 1f,
        animationSpec = tween(300),
        label         = "ThumbnailFade"
    )

    // Children draw in order, so later layers cover earlier ones: underlay thumbnail, player,
    // masks, overlay thumbnail.
    Box(modifier = modifier.background(Color.Black)) {

        // Underlay thumbnail (always visible under player until it fades out)
        if (thumbnailUrl.isNotBlank()) {
            // Shows wherever the player view is absent or not yet drawn.
            AsyncImage(
                model              = thumbnailUrl,
                contentDescription = null,
                modifier           = Modifier.fillMaxSize(),
                contentScale       = ContentScale.Crop
                // No placeholder
            )
        }

        // Player view
        if (shouldCreatePlayer && youTubePlayerView != null) {
            // factory returns the remembered instance, so recomposition reuses the same view. A
            // new one appears only when the remember key changes.
            AndroidView(
                factory  = { youTubePlayerView },
                modifier = Modifier.fillMaxSize()
            )
        }

        // Masking bars, 60dp high (Active only)
        if (priority == 0) {
            // The pointer handler consumes taps, double taps and long presses over this 60 dp
            // strip, so they never reach the player beneath.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(60.dp) 
                    .background(if (isTopMaskSolid) BackgroundDark else BackgroundDark.copy(alpha = 0.98f)) 
                    .pointerInput(Unit) {
                        // The empty handlers exist only to claim these gestures.
                        detectTapGestures(
                            onTap = { /* Block */ },
                            onDoubleTap = { /* Block */ },
                            onLongPress = { /* Block */ }
                        )
                    }
            )

            // Always fully opaque, unlike the top mask, which can be 98% alpha.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(60.dp) // Covers watermark
                    .background(BackgroundDark) // 100% Opaque Floor Mask
                    .pointerInput(Unit) {
                        // Claims gestures over the bottom strip in the same way as the top mask.
                        detectTapGestures(
                            onTap = { /* Block */ },
                            onDoubleTap = { /* Block */ },
                            onLongPress = { /* Block */ }
                        )
                    }
            )
        }

        // Overlay thumbnail – fades out when video starts
        if (thumbnailAlpha > 0f) {
            // Fully opaque until the video starts, then fades over 300 ms. It leaves composition
            // once alpha reaches 0.
            Box(
                modifier = Modifier.fillMaxSize().alpha(thumbnailAlpha).background(Color.Black)
            ) {
                if (thumbnailUrl.isNotBlank()) {
                    AsyncImage(
                        model              = thumbnailUrl,
                        contentDescription = null,
                        modifier           = Modifier.fillMaxSize(),
                        contentScale       = ContentScale.Crop
                        // No placeholder spinner
                    )
                }
                // The error text takes precedence over the spinner. The spinner shows only while
                // playback is wanted but not started.
                if (playbackError) {
                    Text("Video unavailable", color = Color.White, modifier = Modifier.align(Alignment.Center))
                } else if (isPlaying && !isVideoStarted) {
                    CircularProgressIndicator(
                        modifier    = Modifier.size(40.dp).align(Alignment.Center),
                        color       = Color.White.copy(alpha = 0.5f),
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }
}

// ── Low Quality Enforcement ──
internal fun WebView.injectLowQualityJs() {
    // Lowers quality on window.player and on the player element, adds the hiding style tag once by
    // id, and hides end-card elements. The window.qualityInterval guard stops repeat calls from
    // stacking intervals. A call at t=0 runs about 20 one-second passes before the 20 s timeout
    // clears it.
    val js = """
        (function() {
            function setLowQuality() {
                if (window.player) {
                    if (typeof window.player.setPlaybackQuality === 'function') {
                        window.player.setPlaybackQuality('small');
                    }
                    if (typeof window.player.setSuggestVideoQuality === 'function') {
                        window.player.setSuggestVideoQuality('small');
                    }
                }
                var ytPlayer = document.getElementById('movie_player') || document.querySelector('.html5-video-player');
                if (ytPlayer) {
                    if (ytPlayer.setPlaybackQuality) ytPlayer.setPlaybackQuality('small');
                    if (ytPlayer.setSuggestVideoQuality) ytPlayer.setSuggestVideoQuality('small');
                    
                    // Hide the player's UI branding (top bar, bottom logo, share button)
                    var style = document.getElementById('zereqa-hide-ui');
                    if (!style) {
                        style = document.createElement('style');
                        style.id = 'zereqa-hide-ui';
                        style.innerHTML = '.ytp-chrome-top, .ytp-chrome-bottom, .ytp-watermark, .ytp-youtube-button, .ytp-pause-overlay, .ytp-ce-element, .ytp-gradient-top, .ytp-gradient-bottom, .ytp-show-cards-title, .ytp-share-button { display: none !important; }';
                        document.head.appendChild(style);
                    }

                    // Aggressively disable annotations and other overlays via JS to save CPU
                    var overlays = ytPlayer.getElementsByClassName('ytp-ce-element');
                    for(var i=0; i<overlays.length; i++) overlays[i].style.display='none';
                }
            }
            setLowQuality();
            // Periodic check during buffering or initial load - increased frequency for instant response
            if (!window.qualityInterval) {
                window.qualityInterval = setInterval(setLowQuality, 1000);
                // Self-terminating safety: Clear after 20 seconds
                setTimeout(function() {
                    if(window.qualityInterval) {
                        clearInterval(window.qualityInterval);
                        window.qualityInterval = null;
                    }
                }, 20000);
            }
        })()
    """.trimIndent()
    // The script's result is discarded.
    this.evaluateJavascript(js, null)
}

// Stops the periodic quality check started by injectLowQualityJs
internal fun WebView.clearQualityIntervalJs() {
    // Does nothing when no interval is stored.
    this.evaluateJavascript("if(window.qualityInterval) { clearInterval(window.qualityInterval); window.qualityInterval = null; }", null)
}

// ── Helpers ───────────────────────────────────────────────────────────────────
private fun findWebView(view: View): WebView? {
    // Depth-first search that returns the first WebView in child order.
    if (view is WebView) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val found = findWebView(view.getChildAt(i))
            if (found != null) return found
        }
    }
    // Null when the tree holds no WebView. The caller then skips optimization, and the script
    // calls have nothing to run on.
    return null
}

/**
 * Needed because this function turns JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun optimizeWebView(view: WebView) {
    view.apply {
        // Renders the WebView on a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        settings.apply {
            cacheMode                  = WebSettings.LOAD_DEFAULT
            @Suppress("DEPRECATION")
            databaseEnabled            = true
            // DOM storage and JavaScript are enabled so the embedded player page can run its
            // scripts.
            domStorageEnabled          = true
            javaScriptEnabled          = true 
            
            // Lets loadVideo and play start media from code without a user tap.
            mediaPlaybackRequiresUserGesture = false
            // The page gets no access to files or content providers.
            allowFileAccess            = false
            allowContentAccess         = false
            // Deprecated render priority, kept with a suppression like databaseEnabled.
            @Suppress("DEPRECATION")
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            
            // Network & Asset Control
            loadsImagesAutomatically = true
            blockNetworkImage        = false
            // Overview mode and wide viewport fit the player page to the view width.
            loadWithOverviewMode     = true
            useWideViewPort          = true
            // Compatibility mode allows some insecure subresources on secure pages.
            mixedContentMode         = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
