package net.meltator.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import coil3.EventListener
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.crossfade
import net.meltator.app.di.App
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (run by ./start, not part of the test suite): starts the
 * stand-in server, creates and resumes MainActivity, leaves it idle on Home once the samples'
 * images are loaded, prints the texts on the screen and writes a screenshot to
 * target/meltator-home.png. The server stops with the run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    private val server = StandIn.server
    private val loaded = AtomicInteger()

    init {
        // The app's own image loader, for this run with: software bitmaps (Robolectric's native
        // graphics can't draw hardware ones); one decode at a time (parallel first decodes abort the
        // JVM in its native runtime: "JniConstants: Class not found: java/nio/FloatBuffer"); no
        // crossfade (it runs on wall time from the first draw, and only the screenshot draws, so it
        // would catch the images at alpha 0); a count of the images loaded.
        SingletonImageLoader.setUnsafe { context ->
            (context.applicationContext as App).newImageLoader(context).newBuilder().allowHardware(false)
                .decoderCoroutineContext(Dispatchers.IO.limitedParallelism(1)).crossfade(false)
                .eventListener(object : EventListener() {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) { loaded.incrementAndGet() }
                }).build()
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(20_000) { rule.waitForIdle(); loaded.get() >= 4 }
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
