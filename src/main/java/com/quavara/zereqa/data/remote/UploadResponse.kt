package com.quavara.zereqa.data.remote

/**
 * status is "success" with the stored image's url, otherwise error says why.
 */
data class UploadResponse(
    val status: String?,
    val url: String?,
    val error: String?
)
