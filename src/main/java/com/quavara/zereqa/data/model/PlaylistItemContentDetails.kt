/*
 * Wraps the optional video id of a single playlist entry.
 */
package com.quavara.zereqa.data.model

data class PlaylistItemContentDetails(
    val videoId: String?
)
