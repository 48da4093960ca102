/*
 * Checks that stored files open in the editor from both Home's horizontal strip and the vertical
 * files list, and that Cleanup from the More menu deletes them. Before the activity starts,
 * freshState runs first. The files rule then signs in and makes two WebP copies of one picked PNG
 * with ImagePicker, storing each through FileRepository in the app's on-disk database. The compose
 * rule launches MainActivity last, so the app finds both rows at start. The test cancels Cleanup
 * once and checks that the files survive. It then confirms Cleanup and waits for the list to
 * empty, the toast to show and the files to be deleted.
 */
package net.meltator.app

import android.content.Context
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Http
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.repository.FileRepository
import net.meltator.app.core.service.FileService
import net.meltator.app.core.util.ImagePicker
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val server = StandIn.server
    /**
     * Filled by the files rule before the test body runs and read by its last assertions.
     */
    private lateinit var made: List<File>

    /** Before the app starts: signed in, with two pictures kept as the app keeps a picked one. */
    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val files = object : ExternalResource() {
        // Uses the same database name the app opens, so the rows written here are the ones the app
        // shows.
        override fun before() = runBlocking {
            val ctx: Context = ApplicationProvider.getApplicationContext()
            val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "meltator.db").build()
            val repository = FileRepository(FileService(Http(StandIn.signIn("files@example.com"))), db.fileDao(), ctx)
            val picked = Uri.fromFile(File(ctx.cacheDir, "picked.png").apply { writeBytes(png()) })
            made = List(2) {
                ImagePicker(ctx).saveAsWebpToAppFiles(picked).getOrThrow().also { repository.saveFile("file://$it").getOrThrow() }
            }
            // The database is closed before the activity opens its own instance.
            db.close()
        }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Cards are clickable nodes whose parent scrolls: vertical for the files list, horizontal for
     * Home's strip.
     */
    private fun cards(vertical: Boolean) = rule.onAllNodes(hasClickAction() and hasParent(SemanticsMatcher.keyIsDefined(
        if (vertical) SemanticsProperties.VerticalScrollAxisRange else SemanticsProperties.HorizontalScrollAxisRange)))

    private fun untilCards(count: Int) = until(idle = rule::waitForIdle) { cards(true).fetchSemanticsNodes().size == count }

    @Test
    fun filesOpenInTheEditorAndCleanupDeletesThem() {
        // Home's strip must show both stored files.
        until(idle = rule::waitForIdle) { cards(false).fetchSemanticsNodes().size == 2 }
        // The card is clicked through its semantics action rather than a touch.
        cards(false)[0].performSemanticsAction(SemanticsActions.OnClick)
        // Opening a card from the strip leads to the vertical list showing both files.
        untilCards(2)
        cards(true)[0].performSemanticsAction(SemanticsActions.OnClick)
        // The editor is open once a text field exists.
        until(idle = rule::waitForIdle) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Back is pressed through the dispatcher on the UI thread and must return to the list of
        // two.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        untilCards(2)

        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Cleanup").performClick()
        rule.onNodeWithText("Cancel").performClick()
        // Cancel leaves both files on disk.
        assertTrue(made.all { it.exists() })
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Cleanup").performClick()
        // The dialog's confirm button has the same text as the menu item, so it is matched by text
        // and click action.
        rule.onNode(hasText("Cleanup") and hasClickAction()).performClick()
        untilCards(0)
        // Both the toast text and the deletion of both files on disk are required.
        assertTrue(ShadowToast.getTextOfLatestToast() == "Cleaned up" && made.none { it.exists() })
    }
}
