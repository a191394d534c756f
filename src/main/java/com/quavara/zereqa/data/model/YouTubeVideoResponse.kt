/*
 * Wraps a nullable list of video details items and carries no page token.
 */
package com.quavara.zereqa.data.model

data class YouTubeVideoResponse(val items: List<VideoDetailsItem>?)
