// A stand-in for AdMob's MobileAds (play-services-ads is served by no registry here). There is no
// ad network: every load succeeds with a plain placeholder ad, its callbacks posted on the main
// looper as the real SDK delivers them.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Completes on the next looper turn with an empty status; the real SDK first starts its
        // adapters.
        postOnMain { listener.onInitializationComplete(InitializationStatus()) }
    }

    internal fun postOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Shows a full-screen placeholder ad: onAdShowedFullScreenContent, then the reward (rewarded
     * ads), then onAdDismissedFullScreenContent, each posted on the main looper. A second show of
     * the same ad fails as the real one does.
     */
    internal fun showFullScreen(
        alreadyShown: Boolean,
        callback: () -> FullScreenContentCallback?,
        reward: (() -> Unit)? = null
    ) {
        if (alreadyShown) {
            postOnMain {
                callback()?.onAdFailedToShowFullScreenContent(
                    AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")
                )
            }
            return
        }
        // No ad is displayed: showed and dismissed follow one looper turn apart, while in AdMob
        // dismissal waits for the user to close the ad.
        postOnMain {
            callback()?.onAdShowedFullScreenContent()
            postOnMain {
                reward?.invoke()
                callback()?.onAdDismissedFullScreenContent()
            }
        }
    }
}
