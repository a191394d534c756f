/*
 * Wraps a nullable list of playlist details items and carries no page token.
 */
package com.quavara.zereqa.data.model

data class YouTubePlaylistsResponse(
    val items: List<PlaylistDetailsItem>?
)
