/*
 * Forwards each successful, non-empty video result to the view model as one named section, with
 * duplicate ids removed.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.VideoEntity
import kotlinx.coroutines.flow.FlowCollector

internal class DiscoverySectionCollector(
    private val model: ShortsFeedViewModel,
    private val sectionName: String
) : FlowCollector<Result<List<VideoEntity>>> {
    override suspend fun emit(result: Result<List<VideoEntity>>) {
        // Failed results and empty lists are dropped without touching the view model.
        result.onSuccess { videos ->
            if (videos.isNotEmpty()) {
                model.updateSection(sectionName, videos.distinctBy { it.id })
            }
        }
    }
}
