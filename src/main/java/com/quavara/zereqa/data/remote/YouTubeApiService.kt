/*
 * Declares the Retrofit calls the app makes to the YouTube Data API: video search, video details,
 * playlist details and the items of a playlist. Each call is a suspend function that carries the
 * API key as the "key" query parameter. Each default "part" value names the resource sections that
 * the matching response model is parsed from.
 */
package com.quavara.zereqa.data.remote

import com.quavara.zereqa.data.model.YouTubePlaylistItemsResponse
import com.quavara.zereqa.data.model.YouTubePlaylistsResponse
import com.quavara.zereqa.data.model.YouTubeSearchResponse
import com.quavara.zereqa.data.model.YouTubeVideoResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * YouTube Data API v3, relative to a base URL such as https://www.googleapis.com/youtube/v3/.
 * A null query value is left out of the request. A non-2xx answer throws retrofit2.HttpException.
 */
interface YouTubeApiService {
    /**
     * Video results only; the API's own default order is "relevance".
     */
    @GET("search")
    suspend fun searchVideos(
        @Query("q") query: String,
        @Query("maxResults") maxResults: Int,
        @Query("pageToken") pageToken: String? = null,
        @Query("order") order: String = "relevance",
        @Query("key") apiKey: String,
        @Query("part") part: String = "snippet",
        @Query("type") type: String = "video"
    ): YouTubeSearchResponse

    /**
     * id is one video id or several joined by commas.
     */
    @GET("videos")
    suspend fun getVideoDetails(
        @Query("id") id: String,
        @Query("key") apiKey: String,
        @Query("part") part: String = "snippet,contentDetails,statistics"
    ): YouTubeVideoResponse

    /**
     * id may hold several playlist ids joined by commas; by default only the snippet part is
     * requested.
     */
    @GET("playlists")
    suspend fun getPlaylistDetails(
        @Query("id") id: String,
        @Query("key") apiKey: String,
        @Query("part") part: String = "snippet"
    ): YouTubePlaylistsResponse

    /**
     * Returns one page of at most maxResults items. pageToken is null for the first page; after
     * that it is a page token returned by an earlier response.
     */
    @GET("playlistItems")
    suspend fun getPlaylistItems(
        @Query("playlistId") playlistId: String,
        @Query("pageToken") pageToken: String?,
        @Query("key") apiKey: String,
        @Query("part") part: String = "snippet,contentDetails",
        @Query("maxResults") maxResults: Int = 50
    ): YouTubePlaylistItemsResponse
}
