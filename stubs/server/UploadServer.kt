// Stand-in for the app's profile picture upload server (ZereqaApiService), which cannot be reached
// from here. A MockWebServer on 127.0.0.1 takes the multipart POST /upload with the parts "uid"
// and "image", keeps the image bytes in memory and answers
// {"status":"success","url":"http://127.0.0.1:PORT/files/<name>"}; a GET of that URL serves the
// bytes back. A form without both parts is answered {"status":"error","error":"..."}.
//
// Use: val server = UploadServer.start(); server.url() is the base URL (http://127.0.0.1:PORT/),
// which the app reads from the system property zereqa.uploadBaseUrl (startForApp() sets it).
// shutdown() stops the server.
package com.quavara.zereqa.stubs

import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.URLConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class UploadServer {

    private class StoredFile(val contentType: String, val bytes: ByteArray)

    private val server = MockWebServer()
    private val files = ConcurrentHashMap<String, StoredFile>()
    private val counter = AtomicInteger()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun start(port: Int = 0): UploadServer {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Base URL, ending in a slash, as Retrofit takes it. */
    fun url(): String = "http://127.0.0.1:${server.port}/"

    /** Starts the server and sets the system property the app reads its upload base URL from. */
    fun startForApp(port: Int = 0): UploadServer {
        start(port)
        System.setProperty(BASE_URL_PROPERTY, url())
        return this
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return notFound()
        return when {
            request.method == "POST" && path == "/upload" -> upload(request)
            request.method == "GET" && path.startsWith("/files/") -> {
                val file = files[path.removePrefix("/files/")] ?: return notFound()
                MockResponse().setResponseCode(200).setHeader("Content-Type", file.contentType)
                    .setBody(Buffer().write(file.bytes))
            }
            else -> notFound()
        }
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()
            ?.takeIf { it.type == "multipart" }?.parameter("boundary")
            ?: return answer("error", error = "Expected a multipart/form-data request")
        var uid: String? = null
        var image: ByteArray? = null
        var fileName: String? = null
        var partType: String? = null
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                when (Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)) {
                    "uid" -> uid = part.body.readUtf8()
                    "image" -> {
                        image = part.body.readByteArray()
                        fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                        partType = part.headers["Content-Type"]
                    }
                    else -> part.body.readByteArray()
                }
            }
        }
        val bytes = image
        if (uid.isNullOrBlank()) return answer("error", error = "Missing part: uid")
        if (bytes == null || bytes.isEmpty()) return answer("error", error = "Missing part: image")
        // A fresh name per upload, so a changed picture never shares a URL with the old one.
        val baseName = (fileName ?: "$uid.jpg").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val name = "${counter.incrementAndGet()}-$baseName"
        val contentType = URLConnection.guessContentTypeFromName(baseName)
            ?: partType?.takeIf { !it.contains('*') } ?: "application/octet-stream"
        files[name] = StoredFile(contentType, bytes)
        return answer("success", url = "${url()}files/$name")
    }

    private fun answer(status: String, url: String? = null, error: String? = null): MockResponse {
        val body = JsonObject().apply {
            addProperty("status", status)
            if (url != null) addProperty("url", url)
            if (error != null) addProperty("error", error)
        }
        return MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/json; charset=UTF-8")
            .setBody(body.toString())
    }

    private fun notFound() = MockResponse().setResponseCode(404)

    companion object {
        const val BASE_URL_PROPERTY = "zereqa.uploadBaseUrl"

        fun start(port: Int = 0): UploadServer = UploadServer().start(port)
    }
}
