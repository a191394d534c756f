/*
 * Pairs an optional item id with an optional video snippet.
 */
package com.quavara.zereqa.data.model

data class PlaylistDetailsItem(
    val id: String?,
    val snippet: VideoSnippet?
)
