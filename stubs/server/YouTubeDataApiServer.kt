// Stand-in for the YouTube Data API v3 (googleapis.com/youtube/v3), which cannot be reached from
// here. A MockWebServer on 127.0.0.1 answers search, videos, playlists and playlistItems from a
// small data file of videos and playlists (youtube-data.json), filtered by the request's
// parameters, in the API's JSON shapes. It also serves a generated picture for each thumbnail URL
// it hands out, so that the app loads no image from outside.
//
// Data file: the classpath resource youtube-data.json (stubs/server/ is a test resource directory
// of the Maven build), or any file passed to fromFile/start(File). Shape:
//   { "videos": [ { "id", "title", "description", "channelId", "channelTitle", "publishedAt",
//                   "duration", "viewCount", "likeCount", "commentCount" } ],
//     "playlists": [ { "id", "title", "description", "channelId", "channelTitle", "publishedAt",
//                      "videoIds": [ ... in playlist order ... ] } ] }
//
// Use: val server = YouTubeDataApiServer.start(); server.url() is the base URL
// (http://127.0.0.1:PORT/youtube/v3/), which the app reads from the system property
// zereqa.youtubeBaseUrl (startForApp() sets it). shutdown() stops the server.
package com.quavara.zereqa.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.util.Base64
import javax.imageio.ImageIO
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class YouTubeDataApiServer(dataJson: String) {

    private class Video(
        val id: String,
        val title: String,
        val description: String,
        val channelId: String,
        val channelTitle: String,
        val publishedAt: String,
        val duration: String,
        val viewCount: String,
        val likeCount: String,
        val commentCount: String
    )

    private class Playlist(
        val id: String,
        val title: String,
        val description: String,
        val channelId: String,
        val channelTitle: String,
        val publishedAt: String,
        val videoIds: List<String>
    )

    private class ApiError(val code: Int, val reason: String, message: String) : Exception(message)

    private val videos: List<Video>
    private val playlists: List<Playlist>
    private val server = MockWebServer()

    init {
        val root = JsonParser.parseString(dataJson).asJsonObject
        fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
        videos = root.getAsJsonArray("videos")?.map { it.asJsonObject }.orEmpty().map {
            Video(
                it.str("id"), it.str("title"), it.str("description"), it.str("channelId"),
                it.str("channelTitle"), it.str("publishedAt"), it.str("duration"),
                it.str("viewCount"), it.str("likeCount"), it.str("commentCount")
            )
        }
        playlists = root.getAsJsonArray("playlists")?.map { it.asJsonObject }.orEmpty().map { p ->
            Playlist(
                p.str("id"), p.str("title"), p.str("description"), p.str("channelId"),
                p.str("channelTitle"), p.str("publishedAt"),
                p.getAsJsonArray("videoIds")?.map { it.asString }.orEmpty()
            )
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun start(port: Int = 0): YouTubeDataApiServer {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Base URL of the API, ending in a slash, as Retrofit takes it. */
    fun url(): String = "http://127.0.0.1:${server.port}$API_PATH"

    /** Starts the server and sets the system property the app reads its YouTube base URL from. */
    fun startForApp(port: Int = 0): YouTubeDataApiServer {
        start(port)
        System.setProperty(BASE_URL_PROPERTY, url())
        return this
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val path = url.encodedPath
        return try {
            when {
                request.method == "GET" && path.startsWith("/vi/") && path.endsWith("/hqdefault.png") ->
                    thumbnail(path.removePrefix("/vi/").removeSuffix("/hqdefault.png"))
                // Any method but GET gets a bare 404 here, while the real API also accepts POST,
                // PUT and DELETE on these resources for inserts, updates and deletes.
                request.method != "GET" || !path.startsWith(API_PATH) -> notFound()
                else -> {
                    if (url.queryParameter("key").isNullOrBlank()) {
                        throw ApiError(403, "forbidden", "The request is missing a valid API key.")
                    }
                    val parts = url.queryParameter("part")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
                    if (parts.isNullOrEmpty()) throw ApiError(400, "required", "Required parameter: part")
                    val body = when (path.removePrefix(API_PATH)) {
                        "search" -> search(url)
                        "videos" -> videoList(url, parts)
                        "playlists" -> playlistList(url)
                        "playlistItems" -> playlistItems(url, parts)
                        else -> return notFound()
                    }
                    MockResponse().setResponseCode(200)
                        .setHeader("Content-Type", "application/json; charset=UTF-8")
                        .setBody(body.toString())
                }
            }
        } catch (e: ApiError) {
            val error = JsonObject().apply {
                addProperty("code", e.code)
                addProperty("message", e.message)
                add("errors", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("message", e.message)
                        addProperty("domain", "youtube.api")
                        addProperty("reason", e.reason)
                    })
                })
            }
            MockResponse().setResponseCode(e.code)
                .setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(JsonObject().apply { add("error", error) }.toString())
        }
    }

    // ---- endpoints ----

    private fun search(url: HttpUrl): JsonObject {
        // Every word of q must occur in the title, description or channel title (a leading # is
        // ignored); no q matches every video.
        val terms = url.queryParameter("q").orEmpty().lowercase()
            .split(Regex("\\s+")).map { it.removePrefix("#") }.filter { it.isNotEmpty() }
        val type = url.queryParameter("type")
        // Search only ever returns videos, so a type of channel or playlist gives an empty list;
        // the real API returns channels, playlists and videos when type is omitted.
        val matches = if (type != null && type.split(',').none { it.trim() == "video" }) emptyList() else
            videos.filter { v ->
                val text = "${v.title} ${v.description} ${v.channelTitle}".lowercase()
                terms.all { text.contains(it) }
            }
        // Relevance keeps the data file's order here, where the real API ranks results by
        // relevance to q.
        val ordered = when (url.queryParameter("order") ?: "relevance") {
            "relevance" -> matches
            "date" -> matches.sortedByDescending { it.publishedAt }
            "viewCount" -> matches.sortedByDescending { it.viewCount.toLongOrNull() ?: 0L }
            "rating" -> matches.sortedByDescending { it.likeCount.toLongOrNull() ?: 0L }
            "title" -> matches.sortedBy { it.title }
            else -> throw ApiError(400, "invalidParameter", "Invalid value for parameter: order")
        }
        return page(url, ordered, "youtube#searchListResponse") { v ->
            JsonObject().apply {
                addProperty("kind", "youtube#searchResult")
                add("id", JsonObject().apply {
                    addProperty("kind", "youtube#video")
                    addProperty("videoId", v.id)
                })
                add("snippet", videoSnippet(v))
            }
        }
    }

    private fun videoList(url: HttpUrl, parts: List<String>): JsonObject {
        // Only the id filter is accepted, unlike the real videos.list, which also takes chart and
        // myRating as filters.
        val ids = idList(url.queryParameter("id"))
            ?: throw ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: id")
        val items = JsonArray()
        ids.mapNotNull { id -> videos.firstOrNull { it.id == id } }.forEach { v ->
            items.add(JsonObject().apply {
                addProperty("kind", "youtube#video")
                addProperty("id", v.id)
                if ("snippet" in parts) add("snippet", videoSnippet(v))
                if ("contentDetails" in parts) add("contentDetails", JsonObject().apply {
                    addProperty("duration", v.duration)
                })
                if ("statistics" in parts) add("statistics", JsonObject().apply {
                    addProperty("viewCount", v.viewCount)
                    addProperty("likeCount", v.likeCount)
                    addProperty("commentCount", v.commentCount)
                })
            })
        }
        return listResponse("youtube#videoListResponse", items, items.size())
    }

    /**
     * Only the id filter is read, while the real playlists.list also accepts channelId and mine.
     */
    private fun playlistList(url: HttpUrl): JsonObject {
        val ids = idList(url.queryParameter("id"))
            ?: throw ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: id")
        val items = JsonArray()
        ids.mapNotNull { id -> playlists.firstOrNull { it.id == id } }.forEach { p ->
            items.add(JsonObject().apply {
                addProperty("kind", "youtube#playlist")
                addProperty("id", p.id)
                // The snippet is always added whatever part asks for, where the real API returns
                // only the parts requested.
                add("snippet", JsonObject().apply {
                    addProperty("publishedAt", p.publishedAt)
                    addProperty("channelId", p.channelId)
                    addProperty("title", p.title)
                    addProperty("description", p.description)
                    add("thumbnails", thumbnails(p.id))
                    addProperty("channelTitle", p.channelTitle)
                })
            })
        }
        return listResponse("youtube#playlistListResponse", items, items.size())
    }

    private fun playlistItems(url: HttpUrl, parts: List<String>): JsonObject {
        // Only playlistId is accepted as a filter, while the real playlistItems.list also accepts
        // id.
        val playlistId = url.queryParameter("playlistId")
            ?: throw ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: playlistId")
        val playlist = playlists.firstOrNull { it.id == playlistId }
            ?: throw ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.")
        val entries = playlist.videoIds.mapIndexedNotNull { position, id ->
            videos.firstOrNull { it.id == id }?.let { position to it }
        }
        return page(url, entries, "youtube#playlistItemListResponse") { (position, v) ->
            JsonObject().apply {
                addProperty("kind", "youtube#playlistItem")
                addProperty("id", "${playlist.id}.$position")
                if ("snippet" in parts) add("snippet", JsonObject().apply {
                    addProperty("publishedAt", playlist.publishedAt)
                    addProperty("channelId", playlist.channelId)
                    addProperty("title", v.title)
                    addProperty("description", v.description)
                    add("thumbnails", thumbnails(v.id))
                    addProperty("channelTitle", playlist.channelTitle)
                    addProperty("playlistId", playlist.id)
                    addProperty("position", position)
                    add("resourceId", JsonObject().apply {
                        addProperty("kind", "youtube#video")
                        addProperty("videoId", v.id)
                    })
                    addProperty("videoOwnerChannelTitle", v.channelTitle)
                    addProperty("videoOwnerChannelId", v.channelId)
                })
                if ("contentDetails" in parts) add("contentDetails", JsonObject().apply {
                    addProperty("videoId", v.id)
                    addProperty("videoPublishedAt", v.publishedAt)
                })
            }
        }
    }

    // ---- shapes and paging ----

    private fun videoSnippet(v: Video) = JsonObject().apply {
        addProperty("publishedAt", v.publishedAt)
        addProperty("channelId", v.channelId)
        addProperty("title", v.title)
        addProperty("description", v.description)
        add("thumbnails", thumbnails(v.id))
        addProperty("channelTitle", v.channelTitle)
    }

    private fun thumbnails(id: String) = JsonObject().apply {
        // Each thumbnail URL points back at this server for a generated PNG, and only medium and
        // high are given, with no width or height. The real API returns default, medium and high
        // (plus standard and maxres where they exist) on its own image host, each with width and
        // height.
        val picture = "http://127.0.0.1:${server.port}/vi/$id/hqdefault.png"
        add("medium", JsonObject().apply { addProperty("url", picture) })
        add("high", JsonObject().apply { addProperty("url", picture) })
    }

    /** maxResults (0 to 50, default 5) items from the offset that pageToken carries. */
    private fun <T> page(url: HttpUrl, all: List<T>, kind: String, toJson: (T) -> JsonObject): JsonObject {
        val max = url.queryParameter("maxResults")?.let {
            it.toIntOrNull()?.takeIf { n -> n in 0..50 }
                ?: throw ApiError(400, "invalidParameter", "Invalid value '$it'. Values must be within the range: [0, 50]")
        } ?: 5
        val offset = url.queryParameter("pageToken")?.let { decodeToken(it) } ?: 0
        val end = minOf(all.size, offset + max)
        val items = JsonArray()
        if (offset < end) all.subList(offset, end).forEach { items.add(toJson(it)) }
        return listResponse(kind, items, all.size).apply {
            if (end < all.size && max > 0) addProperty("nextPageToken", encodeToken(end))
            if (offset > 0) addProperty("prevPageToken", encodeToken(maxOf(0, offset - max)))
            getAsJsonObject("pageInfo").addProperty("resultsPerPage", max)
        }
    }

    /**
     * Responses carry no etag field, unlike the real API, which puts an etag on every list
     * response and item.
     */
    private fun listResponse(kind: String, items: JsonArray, total: Int) = JsonObject().apply {
        addProperty("kind", kind)
        add("pageInfo", JsonObject().apply {
            addProperty("totalResults", total)
            addProperty("resultsPerPage", items.size())
        })
        add("items", items)
    }

    private fun idList(value: String?): List<String>? =
        value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }

    private fun encodeToken(offset: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString("offset:$offset".toByteArray())

    private fun decodeToken(token: String): Int =
        runCatching { String(Base64.getUrlDecoder().decode(token)) }.getOrNull()
            ?.removePrefix("offset:")?.toIntOrNull()?.takeIf { it >= 0 }
            ?: throw ApiError(400, "invalidPageToken", "The request specifies an invalid page token.")

    private fun thumbnail(id: String): MockResponse {
        if (videos.none { it.id == id } && playlists.none { it.id == id }) return notFound()
        // A 480x360 picture in a colour taken from the id, with a darker lower band.
        val image = BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB)
        val hue = (id.hashCode() and 0xffff) / 65535f
        val g = image.createGraphics()
        g.color = Color.getHSBColor(hue, 0.55f, 0.85f)
        g.fillRect(0, 0, 480, 360)
        g.color = Color.getHSBColor(hue, 0.65f, 0.35f)
        g.fillRect(0, 270, 480, 90)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(out.toByteArray()))
    }

    private fun notFound() = MockResponse().setResponseCode(404)

    companion object {
        const val BASE_URL_PROPERTY = "zereqa.youtubeBaseUrl"
        const val DATA_RESOURCE = "youtube-data.json"
        private const val API_PATH = "/youtube/v3/"

        fun fromFile(file: File) = YouTubeDataApiServer(file.readText())

        fun fromClasspath(resource: String = DATA_RESOURCE): YouTubeDataApiServer {
            val stream = YouTubeDataApiServer::class.java.classLoader?.getResourceAsStream(resource)
                ?: error("Classpath resource $resource not found")
            return YouTubeDataApiServer(stream.bufferedReader().use { it.readText() })
        }

        /** Starts a server on the data in [dataFile], or in the classpath's youtube-data.json. */
        fun start(dataFile: File? = null, port: Int = 0): YouTubeDataApiServer =
            (if (dataFile != null) fromFile(dataFile) else fromClasspath()).start(port)
    }
}
