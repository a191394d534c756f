/*
 * Declares the single multipart POST that sends a profile picture together with the user's uid and
 * returns an UploadResponse.
 */
package com.quavara.zereqa.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The app's upload server, relative to its base URL. The multipart form carries the parts "uid"
 * and "image".
 */
interface ZereqaApiService {
    @Multipart
    @POST("upload")
    suspend fun uploadProfilePicture(
        @Part("uid") uid: RequestBody,
        @Part image: MultipartBody.Part
    ): UploadResponse
}
