/*
 * One playlist entry: its snippet plus content details carrying the video id.
 */
package com.quavara.zereqa.data.model

data class PlaylistItem(
    val snippet: PlaylistItemSnippet?,
    val contentDetails: PlaylistItemContentDetails?
)
