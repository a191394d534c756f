/*
 * Keeps view, like and comment counts as nullable strings that default to null, so any count can
 * be left out when built.
 */
package com.quavara.zereqa.data.model

data class VideoStatistics(
    val viewCount: String? = null,
    val likeCount: String? = null,
    val commentCount: String? = null
)
