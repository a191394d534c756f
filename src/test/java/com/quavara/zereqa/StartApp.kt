/*
 * Native graphics mode is set so that drawing the decor view produces real pixels. The base class
 * still empties Firestore and auth before this runs, which is why seeding happens inside the test
 * body.
 */
package com.quavara.zereqa

import android.graphics.Bitmap
import android.graphics.Canvas
import com.quavara.zereqa.stubs.FirestoreSeed
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not a test: Surefire runs it only when asked, see the README): the app's own
 * application class and MainActivity under Robolectric, the Firestore stand-in seeded from
 * stubs/server/firestore-seed.json, the YouTube Data API and upload stand-ins on 127.0.0.1; what
 * the screen shows is saved to app/target/zereqa-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        // Cutting the YouTube path from the server URL leaves the server root, which is what the
        // seed loader takes.
        FirestoreSeed.load(youtube.url().removeSuffix("youtube/v3/"))
        launch()
        waitForText("Velvet Reel Stories")
        val file = File("target/zereqa-start.png")
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap matches the decor view's laid-out size, which is why the capture waits
            // until the seeded title is rendered.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
