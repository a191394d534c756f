/*
 * Runs the app's ads through the Google Mobile Ads SDK. It handles consent through UMP, starts the
 * SDK, preloads one interstitial and one rewarded ad, shows them on request, and draws banners as
 * a composable. initialize gathers consent first and, once ads may be requested, starts the SDK
 * once and preloads the enabled formats. Every decision reads the shared config, which
 * updateConfig replaces; a change of mode or unit ID, or ads being switched on, drops cached ads
 * and loads new ones. Each show path, skips included, ends by calling the caller's onAdClosed, and
 * a used or failed ad triggers the next preload.
 */
package com.quavara.zereqa.util

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.quavara.zereqa.domain.model.AdMobConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A single process-wide instance holds all ad state, so every screen shares the same cached ads,
 * counters and flags.
 */
object AdsManager {

    private const val TAG = "AdsManager"

    // Standard Google Test IDs
    private const val TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"
    private const val TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    private const val TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"

    /**
     * At most one ad of each full-screen kind is cached. Non-null means it is ready to show; it is
     * cleared once it is dismissed or fails to show.
     */
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * Assigned in initialize before either consent callback reads it, and read nowhere else.
     */
    private lateinit var consentInformation: ConsentInformation

    // Configuration
    private var config: AdMobConfig = AdMobConfig()

    /**
     * Mirrors rewardedAd != null. It is written only through setRewardedAd, so the observable
     * value and the field stay in step.
     */
    private val _isRewardedAdReady = mutableStateOf(false)
    val isRewardedAdReadyState: State<Boolean> = _isRewardedAdReady
    
    /**
     * True while a rewarded load is outstanding, which blocks duplicate loads. It is cleared by
     * the load callbacks, the 20-second timeout, a thrown exception or updateConfig.
     */
    private val _isPreloadingRewarded = mutableStateOf(false)
    val isPreloadingRewardedState: State<Boolean> = _isPreloadingRewarded

    /**
     * Set only in the MobileAds.initialize completion callback. updateConfig and
     * ensureRewardedAdLoaded do not load ads until it is true.
     */
    private val _isInitialized = mutableStateOf(false)
    val isInitialized: State<Boolean> = _isInitialized

    /**
     * getAndSet makes only the first caller start the SDK, however often initialize runs.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    /**
     * Used only for the rewarded-load timeout. SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The application context, not the Activity, is kept so this long-lived object can reload ads
     * in updateConfig without holding an Activity alive.
     */
    private var appContext: Context? = null

    // Frequency tracking for interstitial
    private var transitionCount = 0
    /**
     * Zero makes the first cooldown check pass, since currentTime minus 0 is far above any
     * cooldown.
     */
    private var lastInterstitialTime: Long = 0L
    /**
     * A plain Boolean, unlike the rewarded flag, because no UI observes interstitial loading.
     */
    private var isPreloadingInterstitial = false

    /**
     * The configured unit is used only when production mode is on and the ID is non-blank.
     * Otherwise the test unit is used; for example isProduction=true with bannerUnitId="" still
     * yields TEST_BANNER_ID.
     */
    private fun getBannerId(context: Context): String {
        return if (config.isProduction && config.bannerUnitId.isNotBlank()) {
            config.bannerUnitId
        } else {
            TEST_BANNER_ID
        }
    }

    /**
     * Same selection rule as getBannerId, applied to the interstitial unit.
     */
    private fun getInterstitialId(context: Context): String {
        return if (config.isProduction && config.interstitialUnitId.isNotBlank()) {
            config.interstitialUnitId
        } else {
            TEST_INTERSTITIAL_ID
        }
    }

    /**
     * Same selection rule as getBannerId, applied to the rewarded unit.
     */
    private fun getRewardedId(context: Context): String {
        return if (config.isProduction && config.rewardedUnitId.isNotBlank()) {
            config.rewardedUnitId
        } else {
            TEST_REWARDED_ID
        }
    }

    /**
     * The only writer of rewardedAd, so isRewardedAdReadyState can never disagree with the field.
     */
    private fun setRewardedAd(ad: RewardedAd?) {
        rewardedAd = ad
        _isRewardedAdReady.value = ad != null
        Log.d(TAG, "rewardedAd updated: ready=${ad != null}")
    }

    /**
     * Turning ads on counts as a change, so with identical IDs, adsEnabled going from false to
     * true still triggers loads. Turning ads off does not count, so cached ads are kept but
     * blocked by the adsEnabled checks at show time.
     */
    fun updateConfig(newConfig: AdMobConfig) {
        val oldConfig = config
        config = newConfig
        Log.d(TAG, "Config updated. Production: ${newConfig.isProduction}. Ads Enabled: ${newConfig.adsEnabled}")

        // Check if ad unit IDs or modes CHANGED. If so, refresh loaded ads.
        val idsChanged = newConfig.isProduction != oldConfig.isProduction ||
                        newConfig.interstitialUnitId.trim() != oldConfig.interstitialUnitId.trim() ||
                        newConfig.rewardedUnitId.trim() != oldConfig.rewardedUnitId.trim() ||
                        newConfig.bannerUnitId.trim() != oldConfig.bannerUnitId.trim() ||
                        (!oldConfig.adsEnabled && newConfig.adsEnabled)

        // IDs are compared after trim, so whitespace-only edits do not cause a reload.
        if (idsChanged) {
            Log.d(TAG, "Mode or Ad IDs changed. Refreshing preloaded ads.")
            
            // Update Request Configuration based on mode
            val requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder()
            // In test mode the existing request configuration is rebuilt and set again unchanged.
            if (newConfig.isProduction) {
                // Clear test device IDs in production
                requestConfigurationBuilder.setTestDeviceIds(emptyList())
                Log.d(TAG, "Production Mode ON: Request Configuration updated (Test devices cleared).")
            } else {
                Log.d(TAG, "Production Mode OFF: Using default test configuration.")
            }
            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build())

            // Ads loaded under the old IDs or mode are dropped. The preload flags are cleared so
            // the new loads below are not blocked by an in-flight request. That request is not
            // cancelled; its callback drops a result for a unit that is no longer current.
            interstitialAd = null
            // Goes through setRewardedAd so the ready State turns false along with the field.
            setRewardedAd(null)
            isPreloadingInterstitial = false
            _isPreloadingRewarded.value = false

            // Before SDK initialization nothing loads here. initializeMobileAds later preloads
            // using whatever config is current when it completes.
            if (_isInitialized.value) {
                appContext?.let { context ->
                    if (newConfig.adsEnabled) {
                        if (newConfig.interstitialEnabled) preloadInterstitial(context)
                        if (newConfig.rewardedEnabled) preloadRewarded(context)
                    }
                }
            }
        }
    }

    /**
     * Composes nothing when banners are off globally or for the placement. Only HOME and SERIES
     * have their own switches; any other placement follows bannerEnabled alone.
     */
    @Composable
    fun BannerAd(
        modifier: Modifier = Modifier,
        placement: String = "OTHER"
    ) {
        if (!config.adsEnabled || !config.bannerEnabled) return

        // Internal placement filtering
        if (placement == "HOME" && !config.bannerHomeEnabled) return
        if (placement == "SERIES" && !config.bannerSeriesEnabled) return

        // Keyed on mode and banner ID so a config change recomputes the unit. config is a plain
        // field, not State, so these reads do not themselves trigger recomposition.
        val adUnitId = remember(config.isProduction, config.bannerUnitId) {
            appContext?.let { getBannerId(it) } ?: ""
        }

        // Blank only when appContext is still null, that is before initialize has run.
        if (adUnitId.isBlank()) return

        // Use a key to force recreation of AdView when ID or mode changes
        key(adUnitId) {
            // The factory runs once per key and calls loadAd inside it, so each AdView issues one
            // request. With no update block, recomposition does not reload it.
            AndroidView(
                factory = { ctx ->
                    Log.d(TAG, "Creating AdView for Banner. ID: $adUnitId. Production: ${config.isProduction}")
                    AdView(ctx).apply {
                        setAdSize(AdSize.BANNER)
                        this.adUnitId = adUnitId
                        adListener = object : AdListener() {
                            override fun onAdLoaded() {
                                Log.d(TAG, "Banner Ad Loaded successfully.")
                            }
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                Log.e(TAG, "Banner Ad failed to load: ${error.message}. Code: ${error.code}. Domain: ${error.domain}. Production: ${config.isProduction}")
                            }
                            override fun onAdOpened() {
                                Log.d(TAG, "Banner Ad clicked/opened.")
                            }
                        }
                        loadAd(AdRequest.Builder().build())
                    }
                },
                modifier = modifier.fillMaxWidth()
            )
        }
    }

    /**
     * Consent runs first: the consent info update, then the form if required, then the SDK start.
     * onComplete is reached only through initializeMobileAds, so it is not called when consent
     * does not allow ad requests.
     */
    fun initialize(activity: Activity, onComplete: () -> Unit = {}) {
        appContext = activity.applicationContext
        Log.d(TAG, "Initializing AdMob with UMP...")
        
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        
        // The first lambda handles a successful update and the second handles a failed one. Both
        // end in the same canRequestAds check.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
                    if (loadAndShowError != null) {
                        Log.w(TAG, "Consent form error: ${loadAndShowError.message}")
                    }
                    
                    // Read after the form callback, so the log shows the status as the form left
                    // it.
                    val consentStatus = consentInformation.consentStatus
                    Log.d(TAG, "UMP Consent state: $consentStatus. Can request ads: ${consentInformation.canRequestAds()}")
                    
                    // Initialization follows whether or not the form loaded, once consent allows
                    // ads to be requested.
                    if (consentInformation.canRequestAds()) initializeMobileAds(activity.applicationContext, onComplete)
                }
            },
            { requestConsentError ->
                Log.w(TAG, "Consent info update error: ${requestConsentError.message}")
                // Proceed if the consent given earlier allows ads
                if (consentInformation.canRequestAds()) initializeMobileAds(activity.applicationContext, onComplete)
            })
    }

    /**
     * A second call reports completion at once, even while the first SDK start may still be
     * running and isInitialized may still be false.
     */
    private fun initializeMobileAds(context: Context, onComplete: () -> Unit) {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            onComplete()
            return
        }

        Log.d(TAG, "Starting MobileAds.initialize. Production Mode: ${config.isProduction}")
        // This runs after SDK startup, so the preloads use the config current at that moment, not
        // the one at call time.
        MobileAds.initialize(context) {
            _isInitialized.value = true
            Log.d(TAG, "Mobile Ads SDK Initialized successfully. Production: ${config.isProduction}")
            
            if (config.adsEnabled) {
                if (config.interstitialEnabled) preloadInterstitial(context)
                if (config.rewardedEnabled) preloadRewarded(context)
            }
            onComplete()
        }
    }

    /**
     * Returns when the format is disabled, an ad is already cached or a load is in flight, so at
     * most one interstitial request runs at a time.
     */
    private fun preloadInterstitial(context: Context) {
        if (!config.adsEnabled || !config.interstitialEnabled || interstitialAd != null || isPreloadingInterstitial) return
        
        val adUnitId = getInterstitialId(context)
        Log.d(TAG, "Preloading Interstitial Ad. ID: $adUnitId. Production: ${config.isProduction}")
        isPreloadingInterstitial = true
        
        val adRequest = AdRequest.Builder().build()
        // The callbacks compare the captured unit ID with the current one. If updateConfig
        // switched, say, from the test unit to a production unit mid-load, the stale result is
        // dropped and the cache left as updateConfig set it.
        InterstitialAd.load(context, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                if (adUnitId != getInterstitialId(context)) return
                interstitialAd = ad
                isPreloadingInterstitial = false
                Log.d(TAG, "Interstitial Ad Preloaded successfully. Production: ${config.isProduction}")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (adUnitId != getInterstitialId(context)) return
                interstitialAd = null
                isPreloadingInterstitial = false
                Log.e(TAG, "Interstitial Ad failed to load: ${error.message}. Code: ${error.code}. Production: ${config.isProduction}")
            }
        })
    }

    /**
     * Same guards as preloadInterstitial, but the in-flight flag is observable State.
     */
    private fun preloadRewarded(context: Context) {
        if (!config.adsEnabled || !config.rewardedEnabled) {
            Log.d(TAG, "preloadRewarded: Ads or Rewarded disabled")
            return
        }

        // Prevent duplicate loading if already in progress or already loaded
        if (rewardedAd != null || _isPreloadingRewarded.value) {
            Log.d(TAG, "preloadRewarded: Already loaded or preloading. adReady=${rewardedAd != null}, isPreloading=${_isPreloadingRewarded.value}")
            return
        }

        val adUnitId = getRewardedId(context)
        Log.d(TAG, "Preloading Rewarded Ad. ID: $adUnitId. Production: ${config.isProduction}")
        _isPreloadingRewarded.value = true
        val adRequest = AdRequest.Builder().build()

        // Safety timeout to reset preloading state if callbacks hang
        scope.launch {
            delay(20000) // 20 seconds
            if (_isPreloadingRewarded.value) {
                Log.w(TAG, "preloadRewarded: Load timed out after 20s. Resetting state.")
                _isPreloadingRewarded.value = false
            }
        }

        // The load gets the application context, falling back to the given context if that is
        // null.
        val appCtx = context.applicationContext ?: context

        // Catches exceptions thrown synchronously by RewardedAd.load and clears both the flag and
        // the cached ad.
        try {
            RewardedAd.load(appCtx, adUnitId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    if (adUnitId != getRewardedId(context)) return
                    setRewardedAd(ad)
                    _isPreloadingRewarded.value = false
                    Log.d(TAG, "Rewarded Ad Preloaded successfully.")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (adUnitId != getRewardedId(context)) return
                    setRewardedAd(null)
                    _isPreloadingRewarded.value = false
                    Log.e(TAG, "Rewarded Ad failed to load: ${error.message}. Code: ${error.code}. Domain: ${error.domain}")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Exception in RewardedAd.load: ${e.message}")
            _isPreloadingRewarded.value = false
            setRewardedAd(null)
        }
    }

    /**
     * A plain read, not observed by Compose; UI should use isRewardedAdReadyState.
     */
    fun isRewardedAdReady(): Boolean = rewardedAd != null

    /**
     * Loads only when nothing is cached, nothing is in flight and the SDK is initialized.
     * preloadRewarded still re-checks the config switches.
     */
    fun ensureRewardedAdLoaded(context: Context) {
        val ready = rewardedAd != null
        val preloading = _isPreloadingRewarded.value
        val initialized = _isInitialized.value
        
        Log.d(TAG, "ensureRewardedAdLoaded: isReady=$ready, isPreloading=$preloading, isInitialized=$initialized")
        
        if (!ready && !preloading && initialized) {
            preloadRewarded(context)
        } else if (!initialized) {
            Log.w(TAG, "ensureRewardedAdLoaded: MobileAds not yet initialized.")
        }
    }

    fun showRewardedAd(
        activity: Activity,
        uid: String? = null,
        customData: String? = null,
        onRewardEarned: (Double) -> Unit,
        onAdClosed: () -> Unit
    ) {
        // A local snapshot keeps show working even if rewardedAd is cleared while this call runs.
        val currentAd = rewardedAd
        Log.d(TAG, "showRewardedAd call. adReady=${currentAd != null}, uid=$uid")

        if (config.adsEnabled && config.rewardedEnabled && currentAd != null) {
            // Verification options are attached only for a non-blank uid, and custom data defaults
            // to the uid. For example, uid="abc" with customData=null sends "abc" for both.
            if (!uid.isNullOrBlank()) {
                val options = ServerSideVerificationOptions.Builder()
                    .setUserId(uid)
                    .setCustomData(customData ?: uid)
                    .build()
                currentAd.setServerSideVerificationOptions(options)
            }

            // Dismissal and show failure both clear the cache and start the next preload before
            // handing control back through onAdClosed.
            currentAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad Dismissed")
                    setRewardedAd(null)
                    preloadRewarded(activity.applicationContext)
                    onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Log.e(TAG, "Failed to show: ${error.message}")
                    setRewardedAd(null)
                    preloadRewarded(activity.applicationContext)
                    onAdClosed()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad Showed")
                }
            }

            // show is posted to the UI thread, so this method may be called from any thread.
            activity.runOnUiThread {
                Log.d(TAG, "Triggering ad.show on UI thread")
                currentAd.show(activity) { rewardItem ->
                    Log.d(TAG, "Reward earned locally")
                    // The reward amount comes from config.rewardAmount, not from the SDK's reward
                    // item.
                    onRewardEarned(config.rewardAmount)
                }
            }
        } else {
            // onAdClosed is still called when nothing is shown, so callers always continue. A
            // missing ad also starts a load for next time.
            if (!config.adsEnabled || !config.rewardedEnabled) {
                Log.d(TAG, "Ads/Rewarded disabled")
            } else {
                Log.w(TAG, "rewardedAd was NULL at show time")
                preloadRewarded(activity.applicationContext)
            }
            onAdClosed()
        }
    }

    /**
     * Organic calls need the cooldown and the transition threshold. Mid-roll calls need only the
     * cooldown. forceShow needs neither. All three still need a loaded ad.
     */
    fun showInterstitial(activity: Activity, isMidRoll: Boolean = false, forceShow: Boolean = false, onAdClosed: () -> Unit) {
        Log.d(TAG, "showInterstitial called: isMidRoll=$isMidRoll, forceShow=$forceShow")
        if (!config.adsEnabled || !config.interstitialEnabled) {
            Log.d(TAG, "Interstitial skipped: Ads or Interstitial disabled in config")
            onAdClosed()
            return
        }

        // If it's an organic transition (not mid-roll, not forced), check if it's allowed
        if (!isMidRoll && !forceShow && !config.interstitialBetweenContentEnabled) {
            Log.d(TAG, "Interstitial skipped: Organic interstitials disabled in config")
            onAdClosed()
            return
        }

        // Only increment counter for organic transitions
        if (!isMidRoll && !forceShow) {
            // The counter is incremented before the check. With interstitialThreshold 3, the third
            // organic call is the first to meet it.
            transitionCount++
        }

        val currentTime = System.currentTimeMillis()
        // Frequency check: Cooldown AND (Mid-roll/Forced OR Threshold)
        // Enforce a baseline minimum cooldown of 30s unless forceShow is true
        val baselineCooldown = max(config.interstitialCooldownSec * 1000L, 30 * 1000L)
        val hasCooldownPassed = (currentTime - lastInterstitialTime) >= baselineCooldown
        val isThresholdMet = isMidRoll || forceShow || (transitionCount >= config.interstitialThreshold)
        // With forceShow the cooldown is ignored; without it, both conditions must hold. For
        // example, a mid-roll call 20 s after the last ad is refused.
        val canShow = (forceShow || hasCooldownPassed) && isThresholdMet

        Log.d(TAG, "Interstitial Status: loaded=${interstitialAd != null}, cooldownPassed=$hasCooldownPassed, thresholdPassed=$isThresholdMet, canShow=$canShow")

        if (interstitialAd != null && canShow) {
            Log.d(TAG, "Attempting to show Interstitial Ad...")
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Interstitial Ad Dismissed")
                    interstitialAd = null
                    // The cooldown timestamp is set on dismissal only. The counter resets after
                    // any non-forced show, mid-roll included.
                    lastInterstitialTime = System.currentTimeMillis()
                    if (!forceShow) {
                        transitionCount = 0 // Reset counter only for organic transitions
                    }
                    preloadInterstitial(activity.applicationContext)
                    onAdClosed()
                }

                // A show failure leaves the timestamp and counter untouched, so once a new ad
                // loads, the next eligible call can show it.
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Log.e(TAG, "Interstitial Ad failed to show: ${error.message}")
                    interstitialAd = null
                    preloadInterstitial(activity.applicationContext)
                    onAdClosed()
                }
            }
            interstitialAd?.show(activity)
        } else {
            // A frequency cap keeps the cached ad for a later call; only a missing ad triggers a
            // preload.
            val reason = if (interstitialAd == null) "Ad not loaded" else "Frequency capped"
            Log.d(TAG, "Interstitial Ad unavailable: $reason. Falling back to immediate callback.")
            if (interstitialAd == null) preloadInterstitial(activity.applicationContext)
            onAdClosed()
        }
    }
}
