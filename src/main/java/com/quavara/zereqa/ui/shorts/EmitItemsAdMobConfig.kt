/*
 * Suspends until the config flow emits once, then returns that first AdMobConfig value.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.domain.model.AdMobConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

private suspend fun emitItemsAdMobConfig(configFlow: Flow<AdMobConfig>): AdMobConfig {
    return configFlow.first()
}
