/*
 * Shows one native ad as a full-size feed item: a keyed effect starts a single ad request, keeps
 * the received ad in Compose state and destroys it when the effect is disposed or restarted. While
 * the request is pending a spinner is drawn. Once an ad is held, a classic Android view tree is
 * built inside AndroidView, its child views are registered with the NativeAdView, and
 * populateNativeAdView fills them. On failure the caller is told through onAdFailed and the box
 * stays black with no label, while dpToPx converts the view tree's fixed sizes to pixels.
 */
package com.quavara.zereqa.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.quavara.zereqa.ui.theme.cinematicRed
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

@Composable
fun NativeAdFeedItem(
    adUnitId: String,
    isProduction: Boolean,
    onAdFailed: () -> Unit
) {
    val context = LocalContext.current
    // Holds the single ad currently shown; reading it during composition makes the Box recompose
    // when the loader callback assigns a new ad or dispose clears it.
    val loadedAd = remember { mutableStateOf<NativeAd?>(null) }
    // Starts true so the spinner appears immediately; only the ad callback or the failure listener
    // set it to false.
    val isLoading = remember { mutableStateOf(true) }

    // Safety fallback to Google's official test ID if production ID isn't provided
    val finalId = if (isProduction && adUnitId.isNotBlank()) adUnitId.trim() else "ca-app-pub-3940256099942544/2247696110"

    // Runs on every recomposition, not just once, so this line repeats whenever state changes.
    Log.d("NativeAdFeedItem", "Composition: finalId=$finalId, isProduction=$isProduction")

    DisposableEffect(finalId) { // finalId as key ensures reload when ID changes
        Log.d("NativeAdFeedItem", "Requesting Native Ad for: $finalId")
        // Set at dispose: an ad that arrives after it is destroyed instead of shown.
        var disposed = false
        
        // The builder only wires callbacks; nothing is requested until loadAd below, and the
        // results arrive later through forNativeAd or the listener.
        val adLoader = AdLoader.Builder(context, finalId)
            .forNativeAd { ad ->
                if (disposed) { ad.destroy(); return@forNativeAd }
                Log.d("NativeAdFeedItem", "Native Ad Received: ${ad.headline}")
                // Ensures at most one NativeAd is alive, since the old instance would otherwise
                // never be destroyed once replaced.
                loadedAd.value?.destroy() // Cleanup previous instance if any
                loadedAd.value = ad
                isLoading.value = false
            }
            .withAdListener(object : AdListener() {
                // Leaves loadedAd null, so with isLoading false neither the ad nor the spinner nor
                // the label is drawn after a failure.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.e("NativeAdFeedItem", "Native Ad Request Failed: ${error.message} (Code: ${error.code})")
                    isLoading.value = false
                    onAdFailed()
                }
                override fun onAdLoaded() {
                    // Only logs; the ad itself is delivered and stored through forNativeAd above.
                    super.onAdLoaded()
                    Log.d("NativeAdFeedItem", "Ad Loaded event")
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        // Fires one asynchronous request per effect run, so a new request is made only when
        // finalId changes or the item re-enters composition.
        adLoader.loadAd(AdRequest.Builder().build())

        onDispose {
            Log.d("NativeAdFeedItem", "Disposing Ad")
            // Must be set before destroying so a forNativeAd callback still in flight destroys its
            // ad instead of storing it into state no longer shown.
            disposed = true
            loadedAd.value?.destroy()
            loadedAd.value = null
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        if (loadedAd.value != null) {
            // The factory runs once when this branch enters composition. Update runs after it and
            // on later recompositions, re-filling the same views when loadedAd changes.
            AndroidView(
                factory = { ctx: Context ->
                    val nativeAdView = NativeAdView(ctx).apply {
                        // Makes the NativeAdView fill the AndroidView, which itself fills the Box
                        // minus 20dp padding.
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    }

                    val contentLayout = LinearLayout(ctx).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                        )
                    }

                    // 1. MediaView
                    val mediaView = MediaView(ctx).apply {
                        // The height is converted from dp, but setMargins takes raw pixels, so the
                        // 16 below stays 16px whatever the density; at density 2.75 the height is
                        // 380 × 2.75 = 1045px.
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            380.dpToPx(ctx)
                        ).apply {
                            setMargins(0, 0, 0, 16)
                        }
                    }
                    contentLayout.addView(mediaView)
                    nativeAdView.mediaView = mediaView

                    // 2. Headline
                    val headlineTextView = TextView(ctx).apply {
                        // The single-argument setTextSize is in sp, so this font follows the
                        // user's text scale.
                        setTextSize(22f) // Large font
                        setTextColor(android.graphics.Color.WHITE)
                        setTypeface(null, Typeface.BOLD)
                        gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(0, 0, 0, 8)
                        }
                    }
                    contentLayout.addView(headlineTextView)
                    nativeAdView.headlineView = headlineTextView

                    // 3. Body Text
                    val bodyTextView = TextView(ctx).apply {
                        setTextSize(15f)
                        setTextColor(android.graphics.Color.LTGRAY)
                        gravity = Gravity.CENTER
                        // Caps the body at three lines so long ad copy cannot push the button
                        // below the media.
                        maxLines = 3
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(0, 0, 0, 20)
                        }
                    }
                    contentLayout.addView(bodyTextView)
                    nativeAdView.bodyView = bodyTextView

                    // 4. App Icon
                    val iconImageView = ImageView(ctx).apply {
                        // Square 60dp icon, hidden by populateNativeAdView when the ad has no
                        // icon.
                        layoutParams = LinearLayout.LayoutParams(60.dpToPx(ctx), 60.dpToPx(ctx)).apply {
                            setMargins(0, 0, 0, 16)
                        }
                    }
                    contentLayout.addView(iconImageView)
                    nativeAdView.iconView = iconImageView

                    // 5. CTA Button
                    val ctaButton = Button(ctx).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            64.dpToPx(ctx)
                        )
                        setBackgroundColor(android.graphics.Color.parseColor("#FF0000"))
                        setTextColor(android.graphics.Color.WHITE)
                        // Clearing the transformation stops the Button's default all-caps styling,
                        // so the call-to-action text shows as supplied.
                        transformationMethod = null
                    }
                    contentLayout.addView(ctaButton)
                    nativeAdView.callToActionView = ctaButton

                    nativeAdView.addView(contentLayout)
                    
                    // Initial population
                    populateNativeAdView(loadedAd.value!!, nativeAdView)
                    nativeAdView
                },
                modifier = Modifier.fillMaxSize().padding(20.dp),
                update = { adView ->
                    loadedAd.value?.let { ad ->
                        populateNativeAdView(ad, adView)
                    }
                }
            )
        } else if (isLoading.value) {
            // Shown only while no ad is held and the request has not failed.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = cinematicRed)
                Spacer(modifier = Modifier.height(16.dp))
                Text("Loading Ad...", color = Color.Gray, fontSize = 12.sp)
            }
        }
        
        // Label overlay
        if (loadedAd.value != null || isLoading.value) {
            // Drawn in the top-end corner over both the spinner and the ad, but not after a
            // failure.
            Text(
                "Advertisement",
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Truncates toward zero; at density 2.625, 60dp gives 157.5 and becomes 157px.
 */
private fun Int.dpToPx(context: Context): Int {
    return (this * context.resources.displayMetrics.density).toInt()
}

/**
 * The safe casts skip any asset view that is missing or of another type instead of throwing.
 * setNativeAd runs last, after the text and icon are assigned, handing the ad to the view that now
 * shows its assets.
 */
private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
    (adView.headlineView as? TextView)?.text = nativeAd.headline
    (adView.bodyView as? TextView)?.text = nativeAd.body
    (adView.callToActionView as? Button)?.text = nativeAd.callToAction

    // A null icon hides the view with GONE, so it takes no space and the button moves up beside
    // the body text.
    if (nativeAd.icon != null) {
        (adView.iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)
        adView.iconView?.visibility = ImageView.VISIBLE
    } else {
        adView.iconView?.visibility = ImageView.GONE
    }

    adView.setNativeAd(nativeAd)
}
