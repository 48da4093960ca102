/*
 * Checks Home's samples grid and update dialog through MainActivity, and the version comparison
 * through a State built by hand. It also checks that SampleRepository and PromptRepository replace
 * their stored rows only when given a newer list. The server is shared, so each test that changes
 * its version or lists puts them back: restoreVersion after every test, and a finally block in the
 * repository test. Rules run freshState first, then the compose rule that launches the activity.
 */
package net.meltator.app

import android.app.DownloadManager
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Config
import net.meltator.app.core.Http
import net.meltator.app.core.SERVER_SETTING
import net.meltator.app.core.Session
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.repository.PromptRepository
import net.meltator.app.core.repository.SampleRepository
import net.meltator.app.core.repository.UserRepository
import net.meltator.app.core.service.PromptService
import net.meltator.app.core.service.SampleService
import net.meltator.app.core.service.UserService
import net.meltator.app.ui.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The sample cards: clickable nodes inside the scrolling grid. */
val sampleCards = hasClickAction() and hasAnyAncestor(hasScrollAction())

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = StandIn.server
    // Read when the test instance is built, before any test changes the version.
    private val shippedVersion = server.version
    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun restoreVersion() {
        server.version = shippedVersion
    }

    // Waits up to 10 s for any node with the text.
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeShowsTheSamplesAndOffersANewerVersion() {
        // Set to a version the update check must treat as newer.
        server.version = "1.0.10"
        rule.onNodeWithText("Reshape Your Photo World").assertIsDisplayed()
        rule.onNodeWithText("Recently popular").assertIsDisplayed()
        // Sample cards are counted until the grid holds one per sample prompt on the server.
        rule.waitUntil(10_000) { rule.onAllNodes(sampleCards).fetchSemanticsNodes().size == server.samplePrompts.size }

        waitForText("Update available")
        rule.onNodeWithText("Version 1.0.10 is available. Update now?").assertIsDisplayed()
        // Later closes the dialog.
        rule.onNodeWithText("Later").performClick()
        rule.onAllNodesWithText("Update available").assertCountEquals(0)

        // Runs the check again on the activity's own State, which must bring the dialog back.
        ViewModelProvider(rule.activity)[State::class.java].checkForUpdates()
        waitForText("Update available")
        rule.onNodeWithText("Download update").performClick()
        rule.onAllNodesWithText("Update available").assertCountEquals(0)
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        // Download update must enqueue exactly one request with Robolectric's DownloadManager.
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        // The APK URL is built from the server's base URL and the offered version.
        assertEquals("${server.baseUrl}/download/meltator-1.0.10.apk", request.uri.toString())
        assertTrue(request.destination.toString().endsWith("/Download/meltator-1.0.10.apk"))
    }

    @Test
    fun onlyANewerVersionIsOffered() {
        // This State lives outside the activity, with its own Session and Http.
        val session = Session(context)
        val state = State(session, Http(session), UserRepository(UserService(Http(session))), context)
        fun offered(version: String): Boolean {
            server.version = version
            // Dismissing first clears any earlier offer, so updateAvailable reflects only this
            // check.
            state.dismissUpdateDialog()
            state.checkForUpdates()
            val job = state.viewModelScope.coroutineContext.job
            // The check is done once viewModelScope's job has no children left; the looper is
            // idled on each poll so posted work runs.
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); job.children.none() }
            return state.updateAvailable.value != null
        }
        assertTrue(offered("1.0.10"))
        assertTrue(offered("1.1"))
        assertFalse(offered("1.0.2"))
        assertFalse(offered("1.0.2.0"))
        assertFalse(offered("1.0.1"))
    }

    @Test
    fun onlyANewerListReplacesTheStoredRows() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val config = Config(context)
        val session = Session(context)
        // A server that answers every fetch with 404.
        val down = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every request gets 404 with no body (length −1).
        down.createContext("/") { it.sendResponseHeaders(404, -1); it.close() }
        down.start()
        val failing = Http(session)
        System.setProperty(SERVER_SETTING, "http://127.0.0.1:${down.address.port}")
        // failing.client is read while SERVER_SETTING names the 404 server, and the setting is
        // restored at once; failing must keep that address while later Http objects use
        // server.baseUrl.
        try { failing.client } finally { System.setProperty(SERVER_SETTING, server.baseUrl) }
        fun samples(http: Http) = SampleRepository(SampleService(http), db.sampleDao(), config)
        fun prompts(http: Http) = PromptRepository(PromptService(http), db.promptDao(), config)
        // The server's lists are saved so the finally block can put them back.
        val (shownSamples, shownPrompts) = server.samplePrompts to server.prompts
        try {
            server.samplePrompts = listOf("Make it gray", "Invert the colors")
            server.prompts = listOf("Flip it upside down")
            val http = Http(session)
            // refresh returns true when it stored a new list.
            assertTrue(samples(http).refresh().getOrThrow())
            assertTrue(prompts(http).refresh().getOrThrow())
            val storedSamples = samples(http).getAll().getOrThrow()
            val storedPrompts = prompts(http).getAll().getOrThrow()
            // Samples are compared as sets, so their order is not checked; prompts must keep the
            // server's order.
            assertEquals(server.samplePrompts.toSet(), storedSamples.map { it.prompt }.toSet())
            assertEquals(server.prompts, storedPrompts.map { it.prompt })

            // Same lastUpdated: the rows (ids included) stay.
            assertFalse(samples(http).refresh().getOrThrow())
            assertFalse(prompts(http).refresh().getOrThrow())
            // A newer list on a server that fails: the rows stay too.
            server.samplePrompts = listOf("Mirror it left to right")
            server.prompts = listOf("Give it an old sepia look")
            // A failing server gives a failed result and must leave the rows equal to those read
            // before, ids included.
            assertTrue(samples(failing).refresh().isFailure)
            assertTrue(prompts(failing).refresh().isFailure)
            assertEquals(storedSamples, samples(http).getAll().getOrThrow())
            assertEquals(storedPrompts, prompts(http).getAll().getOrThrow())
        } finally {
            server.samplePrompts = shownSamples
            server.prompts = shownPrompts
            // Stops the 404 server without delay and closes the database even when an assertion
            // failed.
            down.stop(0)
            db.close()
        }
    }
}
