/*
 * Covers samples at three levels: the running app copying a sample's prompt to the clipboard, a
 * model opening an id that exists nowhere, and the DAO replacing a row stored again under the same
 * id. The last two build their own in-memory database beside the launched activity.
 */
package net.meltator.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Config
import net.meltator.app.core.Http
import net.meltator.app.core.Session
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.entity.Sample
import net.meltator.app.core.repository.SampleRepository
import net.meltator.app.core.service.SampleService
import net.meltator.app.model.SampleEvent
import net.meltator.app.model.SampleModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SampleTest {
    private val server = StandIn.server
    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aTappedSamplesPromptIsCopied() {
        rule.waitUntil(10_000) { rule.onAllNodes(sampleCards).fetchSemanticsNodes().size == server.samplePrompts.size }
        // Its picture can't be decoded under Robolectric, so the card has no size to touch.
        rule.onAllNodes(sampleCards)[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Copy").fetchSemanticsNodes().isNotEmpty() }
        // Finds which prompt the opened sample shows without assuming card order; single throws
        // unless exactly one prompt is on screen.
        val prompt = server.samplePrompts.single { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Copy").performClick()
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Copied" }
        // The !! fails the test if nothing reached the clipboard.
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(prompt, clip.getItemAt(0).text)
    }

    @Test
    fun anUnknownSampleKeepsLoading() {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val service = SampleService(Http(Session(context)))
        val model = SampleModel(SampleRepository(service, db.sampleDao(), Config(context)))
        model.emit(SampleEvent.Open(999))
        // Work posted to the paused main looper runs only when it is idled here, so each poll
        // drains it before reading the state.
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); !model.state.value.isLoading }
        assertNull(model.state.value.sample)
        db.close()
    }

    @Test
    fun aSampleStoredAgainReplacesTheOldOne() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        db.sampleDao().insert(Sample(1, "old", "old.webp"))
        // Storing id 1 again through insertAll must replace the row that insert wrote, not fail or
        // keep the old one.
        db.sampleDao().insertAll(listOf(Sample(1, "new", "new.webp")))
        assertEquals("new", db.sampleDao().getById(1)?.prompt)
        db.close()
    }
}
