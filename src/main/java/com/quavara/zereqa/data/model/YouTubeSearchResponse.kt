/*
 * Pairs a nullable list of search items with a nullable page token string.
 */
package com.quavara.zereqa.data.model

data class YouTubeSearchResponse(
    val items: List<SearchItem>?,
    val nextPageToken: String?
)
