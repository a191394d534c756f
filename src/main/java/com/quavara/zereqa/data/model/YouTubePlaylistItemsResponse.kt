/*
 * Pairs a nullable list of playlist items with a nullable page token string.
 */
package com.quavara.zereqa.data.model

data class YouTubePlaylistItemsResponse(
    val items: List<PlaylistItem>?,
    val nextPageToken: String?
)
