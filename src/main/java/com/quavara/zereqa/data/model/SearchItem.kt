/*
 * Search result pairing an optional VideoId with an optional VideoSnippet.
 */
package com.quavara.zereqa.data.model

data class SearchItem(
    val id: VideoId?,
    val snippet: VideoSnippet?
)
