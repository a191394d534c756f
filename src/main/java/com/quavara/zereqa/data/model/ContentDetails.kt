/*
 * Holds a video's duration as an optional, unparsed string.
 */
package com.quavara.zereqa.data.model

data class ContentDetails(
    val duration: String?
)
