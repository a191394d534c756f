/*
 * Writes the update and ad configuration documents to Firestore before launch and checks what the
 * app does with them at start. It covers the update dialog with and without a forced update, and
 * the ad SDK starting and preloading a rewarded ad.
 */
package com.quavara.zereqa

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.quavara.zereqa.util.AdsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J4 (update check from config/update_config) and J5 (consent, MobileAds start and preloads). */
class UpdateAndAdsTest : AppTest() {
    /**
     * Defaults describe an enabled update; fields are added with map plus, so a test can override
     * any default or add new keys.
     */
    private fun updateConfig(vararg fields: Pair<String, Any>) {
        firestore.collection("config").document("update_config").set(
            mapOf("updateEnabled" to true, "latestVersionCode" to 3, "latestVersionName" to "1.3",
                "apkUrl" to "https://updates.example/updates/zereqa.apk") + fields)
    }

    @Test fun newerVersionOffersAnUpdateThatCanWait() {
        updateConfig()
        launch()
        waitForText("New Version Available")
        compose.onNodeWithText("Later").performClick()
        // Later dismisses the dialog, so no node with its title should be left.
        compose.onAllNodesWithText("New Version Available").assertCountEquals(0)
    }

    @Test fun forcedUpdateCannotBeDismissedAndOpensTheWebsite() {
        updateConfig("forceUpdate" to true, "minSupportedVersionCode" to 3)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null) // not from the store
        launch()
        waitForText("Update Required")
        // A forced update offers no Later button.
        compose.onAllNodesWithText("Later").assertCountEquals(0)
        compose.onNodeWithText("Update").performClick()
        // The next started activity is the one Update launched; its data must be the configured
        // apk link.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://updates.example/updates/zereqa.apk", started.dataString)
    }

    @Test fun adsStartAfterConsentAndPreloadTheRewardedAd() {
        firestore.collection("config").document("admob_config").set(mapOf("adsEnabled" to true, "rewardedEnabled" to true))
        launch()
        // Both flags are polled, because initialisation and the preload each finish on their own
        // schedule.
        compose.waitUntil(15_000) { AdsManager.isInitialized.value && AdsManager.isRewardedAdReady() }
    }
}
