/*
 * Holds a single video id string, which may be null.
 */
package com.quavara.zereqa.data.model

data class VideoId(
    val videoId: String?
)
