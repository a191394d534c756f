/*
 * Offers medium and high thumbnail variants; either may be absent.
 */
package com.quavara.zereqa.data.model

data class Thumbnails(
    val medium: ThumbnailDetails?,
    val high: ThumbnailDetails?
)
