/*
 * Writes each emitted series list straight into the view model's series state, replacing the
 * previous list rather than merging.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.SeriesEntity
import kotlinx.coroutines.flow.FlowCollector

private class RefreshDiscoveryCollector(
    private val model: ShortsFeedViewModel
) : FlowCollector<List<SeriesEntity>> {
    override suspend fun emit(series: List<SeriesEntity>) {
        model._series.value = series
    }
}
