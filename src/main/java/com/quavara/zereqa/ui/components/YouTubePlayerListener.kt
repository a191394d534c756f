/*
 * Handles YouTube player callbacks for one video and passes them on to shared Compose state and
 * callbacks. Its behaviour depends on a priority value, read again at each callback. Only priority
 * 0 reports time, duration, progress, buffering and errors, retries failed loads and stays
 * playing. Priority 1 loads the video paused and muted, and any other priority only cues it.
 * Progress is reported after every 5 seconds of movement and on pause and end, using the latest
 * second and duration kept in private fields. Callbacks are held as State, so each call uses their
 * current value.
 */
package com.quavara.zereqa.ui.components

import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import kotlin.math.abs

class YouTubePlayerListener(
    private val initialPlaybackPosition: Float,
    private val cleanVideoId: String,
    private val player: MutableState<YouTubePlayer?>,
    private val isPlayerReady: MutableState<Boolean>,
    private val webViewRef: MutableState<WebView?>,
    private val currentPriority: State<Int>,
    private val lastLoadedVideoId: MutableState<String?>,
    private val currentIsPlaying: State<Boolean>,
    private val retryCount: MutableState<Int>,
    private val playbackError: MutableState<Boolean>,
    private val isVideoStarted: MutableState<Boolean>,
    private val currentOnPlaybackError: State<() -> Unit>,
    private val currentOnCurrentTimeUpdate: State<(Float) -> Unit>,
    private val currentOnPlaybackProgress: State<(Float, Float) -> Unit>,
    private val currentOnDurationUpdate: State<(Float) -> Unit>,
    private val currentOnBufferingStateChange: State<(Boolean) -> Unit>,
    private val currentShouldLoop: State<Boolean>,
    private val currentOnVideoEnded: State<() -> Unit>
) : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
    
    /**
     * Second at which progress was last reported. It starts at 0, so the first report fires when
     * playback reaches 5 seconds.
     */
    private var lastSavedSecond = 0f
    /**
     * These hold the latest values from onCurrentSecond and onVideoDuration. They stay 0 until
     * those fire, so early progress reports carry a zero duration.
     */
    private var currentSecond = 0f
    private var currentDuration = 0f

    /**
     * The player and its ready flag are published before loading. Every priority branch then
     * records cleanVideoId in lastLoadedVideoId.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {
        player.value = youTubePlayer
        isPlayerReady.value = true
        
        // Apply the low quality setting via injected JS
        webViewRef.value?.injectLowQualityJs()
        
        when (currentPriority.value) {
            0 -> {
                // Load and play with start position
                youTubePlayer.loadVideo(cleanVideoId, initialPlaybackPosition)
                lastLoadedVideoId.value = cleanVideoId
                // Unmutes only when currentIsPlaying is true. Otherwise the player's mute state is
                // left as it is.
                if (currentIsPlaying.value) youTubePlayer.unMute()
            }
            1 -> {
                // Load, seek and pause/mute immediately
                youTubePlayer.loadVideo(cleanVideoId, initialPlaybackPosition)
                youTubePlayer.pause()
                youTubePlayer.mute()
                lastLoadedVideoId.value = cleanVideoId
            }
            else -> {
                // Cue only
                youTubePlayer.cueVideo(cleanVideoId, initialPlaybackPosition)
                lastLoadedVideoId.value = cleanVideoId
            }
        }
    }

    /**
     * Errors at any priority other than 0 are ignored. At priority 0 the video is reloaded up to
     * three times, from 0 seconds rather than from initialPlaybackPosition. With retryCount at 2,
     * one more reload runs. The next error, at 3, sets the error flags and calls the error
     * callback.
     */
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        if (currentPriority.value == 0) {
            if (retryCount.value < 3) {
                retryCount.value++
                webViewRef.value?.injectLowQualityJs()
                youTubePlayer.loadVideo(cleanVideoId, 0f)
            } else {
                playbackError.value = true
                isVideoStarted.value = false
                currentOnPlaybackError.value()
            }
        }
    }

    /**
     * currentSecond is stored at every priority, so a pause report uses the latest position.
     */
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        currentSecond = second
        if (currentPriority.value == 0) {
            currentOnCurrentTimeUpdate.value(second)
            // Example: with the last report at 10, second 14.9 sends nothing, while 15.0 reports
            // and sets lastSavedSecond to 15. Because of abs, a backward seek of 5 seconds or more
            // also reports.
            if (abs(second - lastSavedSecond) >= 5f) {
                lastSavedSecond = second
                currentOnPlaybackProgress.value(second, currentDuration)
            }
        }
    }

    /**
     * Stored at every priority because progress reports read it, but passed on only at priority 0.
     */
    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        currentDuration = duration
        if (currentPriority.value == 0) {
            currentOnDurationUpdate.value(duration)
        }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // Only the priority 0 player may play: any other player is paused and muted once it starts playing.
        // Other state changes are ignored for it.
        if (currentPriority.value != 0) {
            if (state == PlayerConstants.PlayerState.PLAYING) {
                youTubePlayer.pause()
                youTubePlayer.mute()
            }
            return
        }

        when (state) {
            PlayerConstants.PlayerState.PLAYING -> {
                // A successful start clears the error flag and resets retryCount, so a later error
                // gets three new retries.
                isVideoStarted.value = true
                playbackError.value = false
                retryCount.value = 0
                currentOnBufferingStateChange.value(false)
                // Final cleanup once playing
                webViewRef.value?.clearQualityIntervalJs()
            }
            PlayerConstants.PlayerState.ENDED -> {
                currentOnPlaybackProgress.value(currentDuration, currentDuration) // Mark as 100% complete
                // Looping seeks to 0 and skips the ended callback, but the full-progress report
                // above is still sent on each pass.
                if (currentShouldLoop.value) {
                    youTubePlayer.seekTo(0f)
                    youTubePlayer.play()
                } else {
                    currentOnVideoEnded.value()
                }
            }
            PlayerConstants.PlayerState.BUFFERING -> {
                currentOnBufferingStateChange.value(true)
                webViewRef.value?.injectLowQualityJs()
            }
            PlayerConstants.PlayerState.PAUSED -> {
                currentOnBufferingStateChange.value(false)
                // Reports progress on every pause, whatever the 5-second threshold, without moving
                // lastSavedSecond.
                currentOnPlaybackProgress.value(currentSecond, currentDuration)
            }
            else -> {}
        }
    }
}
