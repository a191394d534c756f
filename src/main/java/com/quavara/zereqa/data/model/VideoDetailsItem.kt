/*
 * Groups one video's id, snippet, content details and statistics; each part may be null.
 */
package com.quavara.zereqa.data.model

data class VideoDetailsItem(
    val id: String?,
    val snippet: VideoSnippet?,
    val contentDetails: ContentDetails?,
    val statistics: VideoStatistics?
)
