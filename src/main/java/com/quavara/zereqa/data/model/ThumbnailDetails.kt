/*
 * Holds a single thumbnail's image URL, which may be null.
 */
package com.quavara.zereqa.data.model

data class ThumbnailDetails(
    val url: String?
)
