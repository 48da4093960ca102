/*
 * Tests how EditorModel turns a submitted task into one EditorEffect, and how FileRepository saves
 * and cleans up stored files. Everything runs against the shared StandIn.server and an in-memory
 * Room database. Each editor case goes through submit: it writes a file under filesDir, inserts
 * its row and builds an EditorModel on real repositories over one Http. It then collects the
 * model's effects on viewModelScope and sends Open, PromptChanged and Submit in that order.
 * effectOf waits for the outcome. The repository cases call saveFile and cleanup directly and
 * check both the rows and the files on disk.
 */
package net.meltator.app

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Config
import net.meltator.app.core.Http
import net.meltator.app.core.Session
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.entity.File as Row
import net.meltator.app.core.repository.FileRepository
import net.meltator.app.core.repository.PromptRepository
import net.meltator.app.core.repository.TaskRepository
import net.meltator.app.core.service.AuthenticationService
import net.meltator.app.core.service.FileService
import net.meltator.app.core.service.PromptService
import net.meltator.app.core.service.TaskService
import net.meltator.app.core.util.ImageSaver
import net.meltator.app.model.EditorEffect
import net.meltator.app.model.EditorEvent
import net.meltator.app.model.EditorModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorFileRulesTest {
    /**
     * Every test reaches the same server object, so a setting changed on it (taskDelayMillis) is
     * put back in a finally block.
     */
    private val server = StandIn.server

    @get:Rule
    val fresh = freshState()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new test instance for each test, so each test starts with its own empty
     * in-memory database.
     */
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
    private val dao = db.fileDao()
    /**
     * By default each call gets a fresh Http over a new Session; submit passes its own Http so the
     * file repository shares it with the task and prompt repositories.
     */
    private fun files(http: Http = Http(Session(ctx))) = FileRepository(FileService(http), dao, ctx)

    /** An editor opened on a stored file holding [bytes] (none: the file is missing) that submits "gray". */
    private fun submit(name: String, bytes: ByteArray?): Pair<EditorModel, List<EditorEffect>> {
        // With null bytes nothing is written, so the row below points at a file that does not
        // exist; apply returns the File so its path can go into the URL.
        val file = File(ctx.filesDir, name).apply { bytes?.let { writeBytes(it) } }
        // The row's id is the file name, which is what EditorEvent.Open(name) is given below.
        runBlocking { dao.insert(Row(name, "file://$file", 0)) }
        val http = Http(Session(ctx))
        val model = EditorModel(TaskRepository(TaskService(http)), files(http),
            PromptRepository(PromptService(http), db.promptDao(), Config(ctx)), ImageSaver(ctx, ImageLoader(ctx)))
        val effects = mutableListOf<EditorEffect>()
        // The collector is launched before any event is sent, so effects caused by Submit land in
        // the list.
        model.viewModelScope.launch { model.effect.collect { effects += it } }
        model.emit(EditorEvent.Open(name))
        model.emit(EditorEvent.PromptChanged("gray"))
        // Submit is sent only once state holds both the opened file and the prompt.
        until { model.state.value.currentFile != null && model.state.value.prompt == "gray" }
        model.emit(EditorEvent.Submit)
        return model to effects
    }

    /**
     * Waits for the first effect, requires the model to have left its pending state, and fails
     * through single() unless exactly one effect arrived.
     */
    private fun effectOf(name: String, bytes: ByteArray?): EditorEffect {
        val (model, effects) = submit(name, bytes)
        until { effects.isNotEmpty() }
        assertFalse(model.state.value.isPending)
        return effects.single()
    }

    @Test
    fun taskErrorsMapToEffects() {
        // Not here: unauthorized. Robolectric's HttpURLConnection drops the body of a 401 to an
        // upload, so that reply can't be read; the polling test covers unauthorized.
        val session = StandIn.signIn("errors-${UUID.randomUUID()}@example.com")
        // A row whose file was never written ends in OperationFailed.
        assertEquals(EditorEffect.OperationFailed, effectOf("gone.png", null))
        // 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one byte over 10 MiB, gives FileTooLarge.
        assertEquals(EditorEffect.FileTooLarge, effectOf("big.png", ByteArray(10 * 1024 * 1024 + 1)))
        // A text file gives a Message effect; only its type is checked, not its text.
        assertTrue(effectOf("note.txt", "text".toByteArray()) is EditorEffect.Message)
        // Tasks created here are charged to the signed-in account, not made through the editor.
        val tasks = TaskRepository(TaskService(Http(session)))
        // The account's 100 credits pay for ten tasks.
        val paid = Row("paid", "file://" + File(ctx.filesDir, "paid.png").apply { writeBytes(png()) }, 0)
        // getOrThrow makes the test fail if any of the ten is refused, so the editor's submit
        // afterwards is the eleventh task.
        repeat(10) { runBlocking { tasks.create("gray", paid).getOrThrow() } }
        assertEquals(EditorEffect.InsufficientBalance, effectOf("a.png", png()))
    }

    @Test
    fun pollingEndsWhenTheTaskIsDoneWithoutResultOrTheSessionIsGone() {
        val session = StandIn.signIn("polling-${UUID.randomUUID()}@example.com")
        // The stand-in finishes a task whose upload it can't decode without a result.
        assertEquals(EditorEffect.OperationFailed, effectOf("junk.png", "not a picture".toByteArray()))

        // The server holds each task for 3000 ms, so polling is still going on when the session is
        // logged out below.
        server.taskDelayMillis = 3000
        try {
            val polls = { server.log.count { it.startsWith("GET /v1/polling") } }
            val before = polls()
            val (late, lateEffects) = submit("late.png", png())
            // step = 0 runs the main looper without moving its clock, so no poll interval passes;
            // the logout comes right after the first poll is seen.
            until(step = 0) { polls() > before }
            // Logging out on the server with the same session makes the editor's next poll fail
            // with the session gone.
            runBlocking { AuthenticationService(Http(session)).logout().getOrThrow() }
            until { lateEffects.isNotEmpty() }
            assertEquals(listOf(EditorEffect.SessionExpired), lateEffects)
            assertFalse(late.state.value.isPending)
        } finally {
            // Reset even if an assertion failed, so later tests on the shared server are not
            // slowed.
            server.taskDelayMillis = 0
        }
    }

    @Test
    fun saveFileTriesADownloadThreeTimesAndKeepsFileUrls() = runBlocking {
        val local = files().saveFile("file:///elsewhere/x.webp").getOrThrow()
        assertEquals(Row(local.id, "file:///elsewhere/x.webp", local.createdAt), dao.getFileById(local.id))
        // A random name keeps the log count below limited to this test's requests.
        val missing = "/files/${UUID.randomUUID()}.png"
        assertTrue(files().saveFile(server.baseUrl + missing).isFailure)
        // The log is read until three 404s for the path appear, then checked to hold exactly
        // three.
        until { server.log.count { it == "GET $missing 404" } >= 3 }
        assertEquals(3, server.log.count { it == "GET $missing 404" })
    }

    @Test
    fun cleanupDeletesOnlyFilesUnderFilesDirAndAlwaysClearsTheRows() = runBlocking {
        suspend fun stored(f: File) = f.also {
            it.parentFile!!.mkdirs()
            it.writeText("x")
            dao.insert(Row(it.name, "file://${it.path}", 0))
        }
        val own = stored(File(ctx.filesDir, "own.webp"))
        // The second path starts with filesDir's path as text but lies in a sibling folder; both
        // files are outside filesDir and must survive cleanup.
        val others = listOf(File(ctx.cacheDir, "photo.jpg"), File(ctx.filesDir.path + "_old/x.png")).map { stored(it) }
        assertTrue(files().cleanup().isSuccess)
        assertFalse(own.exists())
        assertTrue(others.all { it.exists() })
        // Rows go for all three files, including the two whose files were kept.
        assertTrue(dao.getAllFiles().first().isEmpty())

        // A folder that is not empty can't be deleted.
        val full = stored(File(ctx.filesDir, "full"))
        // The file is replaced by a folder of the same name holding a file, so the row now points
        // at a folder that is not empty.
        full.delete()
        File(full, "inner.png").apply { parentFile!!.mkdirs() }.writeText("x")
        // Cleanup reports failure here, yet the next check requires the folder to remain and every
        // row to be gone.
        assertTrue(files().cleanup().isFailure)
        assertTrue(full.exists() && dao.getAllFiles().first().isEmpty())
    }
}
