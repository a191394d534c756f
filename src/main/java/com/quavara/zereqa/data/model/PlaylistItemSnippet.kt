/*
 * Playlist entry metadata, including position and resource id; every field may be null.
 */
package com.quavara.zereqa.data.model

data class PlaylistItemSnippet(
    val title: String?,
    val description: String?,
    val thumbnails: Thumbnails?,
    val resourceId: VideoId?,
    val position: Int?,
    val channelTitle: String?,
    val channelId: String?
)
