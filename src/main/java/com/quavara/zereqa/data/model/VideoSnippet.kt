/*
 * Holds a video's title, description, thumbnails, channel title and channel id; each may be null.
 */
package com.quavara.zereqa.data.model

data class VideoSnippet(
    val title: String?,
    val description: String?,
    val thumbnails: Thumbnails?,
    val channelTitle: String?,
    val channelId: String?
)
