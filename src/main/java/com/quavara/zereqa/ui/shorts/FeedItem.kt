/*
 * A feed entry is either a stored video or an ad known only by its id.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.VideoEntity

sealed class FeedItem {
    data class Video(val video: VideoEntity) : FeedItem()
    data class Ad(val id: String) : FeedItem()
}
