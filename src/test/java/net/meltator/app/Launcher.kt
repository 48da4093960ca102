package net.meltator.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import coil3.SingletonImageLoader
import coil3.request.allowHardware
import net.meltator.app.di.App
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (run by ./start, not part of the test suite): starts the
 * stand-in server, creates and resumes MainActivity, leaves it idle on Home once the samples'
 * images came from the server, prints the texts on the screen and writes a screenshot to
 * target/meltator-home.png. The server stops with the run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    private val server = StandIn.server

    init {
        // The app's own image loader, but with software bitmaps: Robolectric's native graphics
        // can't draw hardware bitmaps into the screenshot.
        SingletonImageLoader.setUnsafe { context ->
            (context.applicationContext as App).newImageLoader(context).newBuilder().allowHardware(false).build()
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(20_000) { rule.waitForIdle(); server.log.count { it.startsWith("GET /samples/") } >= 4 }
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Meltator is on Home. Texts on the screen:")
        texts.forEach { println("  $it") }
        val png = File("target/meltator-home.png").absoluteFile
        png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }
}
