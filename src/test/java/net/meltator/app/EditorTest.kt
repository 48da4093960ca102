/*
 * Drives MainActivity with Compose UI tests under Robolectric through the editor's flows: a picked
 * gallery photo, a camera photo taken across an activity recreation, and running out of credits
 * followed by a lost session. The helpers until and png are shared by the other test files. until
 * turns the main looper with a moving clock until a condition holds or 30 s of wall time pass.
 * openFromMenu signs in, opens Home's quick menu, catches the activity request the chosen item
 * starts, answers it through the activity result registry and waits for the editor's "💡Prompts"
 * label. editPicked builds on openFromMenu.
 */
package net.meltator.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Config
import net.meltator.app.core.Http
import net.meltator.app.core.Session
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.entity.File as Photo
import net.meltator.app.core.service.AuthenticationService
import net.meltator.app.core.service.TaskService
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper (moving its clock by [step] ms a turn, so the editor's 5 s waits pass) until [done]. */
internal fun until(step: Long = 1000, idle: () -> Unit = {}, done: () -> Boolean) {
    // The deadline uses wall time, because the looper's clock jumps by step on each turn and
    // cannot measure the wait.
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives work on other threads, such as network calls, time to progress between
        // turns.
        Thread.sleep(20)
        // Moves the main looper's clock by step and runs whatever has become due, so delays posted
        // by the app elapse without real waiting.
        ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
        // Callers pass rule::waitForIdle here so Compose settles after each turn before done is
        // checked again.
        idle()
    }
}

/**
 * An 8×8 bitmap filled with one color and compressed as PNG, which is lossless, so the quality
 * argument has no effect.
 */
internal fun png(): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(-0x10000) }
        .compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private val server = StandIn.server

    // Order 0 runs before order 1, so freshState is applied before the compose rule launches the
    // activity.
    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** The quick menu and the send button are the lowest icon buttons of their screens; the editor's More is the top right one. */
    private fun lowestButton(by: (Rect) -> Float = { it.top }) = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).let { all ->
        all[all.fetchSemanticsNodes().withIndex().maxBy { by(it.value.boundsInRoot) }.index]
    }

    // True when at least one node carries exactly this text.
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Signs in as [email], takes Home's menu [item] and gives its activity (recreated meanwhile if [recreate]) the result [answer] makes of its request, until the editor is open. */
    private fun openFromMenu(email: String, item: String, recreate: Boolean = false, answer: (Intent) -> Intent): Session {
        // Signs in before any UI action, so Home shows the signed-in menu.
        val session = StandIn.signIn(email)
        rule.waitForIdle()
        // Called with the default, lowestButton picks the button with the greatest top, which is
        // Home's quick menu.
        lowestButton().performClick()
        rule.onNodeWithText(item).performClick()
        // Robolectric records activities started for a result; this is the request the menu item
        // made (picker or camera).
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        val result = answer(request.intent)
        // The result is delivered only after the recreation, so the recreated activity must have
        // registered a launcher for the same request code.
        if (recreate) rule.activityRule.scenario.recreate()
        // The result goes through the registry with the request's own code and RESULT_OK, as if
        // the other app had answered.
        rule.activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, result)
        // The editor counts as open once its Prompts label shows.
        until(idle = rule::waitForIdle) { shown("💡Prompts") }
        return session
    }

    /** Picks a photo from Home's menu into the editor and its first prompt. */
    private fun editPicked(email: String) = openFromMenu(email, "Gallery") {
        Intent().setData(Uri.fromFile(File(rule.activity.cacheDir, "picked.png").apply { writeBytes(png()) }))
    }.also {
        // Opens the prompt list and takes the first of the server's prompts.
        rule.onNodeWithText("💡Prompts").performClick()
        rule.onNodeWithText(server.prompts.first()).performClick()
    }

    @Test
    fun pickedPhotoIsEditedAndTheResultStored() {
        editPicked("editor@example.com")
        // The text field's content is replaced with "gray" before sending.
        rule.onNode(hasSetTextAction()).performTextReplacement("gray")
        // On the editor screen the lowest button is the send button.
        lowestButton().performClick()

        // Opens the app's own on-disk database by name to read the rows the app wrote.
        val db = Room.databaseBuilder(rule.activity, AppDatabase::class.java, "meltator.db").build()
        val thumbnails = hasClickAction() and hasAnyAncestor(hasScrollAction())
        // Two thumbnails, the picked photo and the result, mark the task as done.
        until(idle = rule::waitForIdle) { rule.onAllNodes(thumbnails).fetchSemanticsNodes().size == 2 }
        val rows = runBlocking { db.fileDao().getAllFiles().first() }
        // The first row is taken as the result; it must be a non-empty .png directly inside
        // filesDir, and there must be exactly two rows.
        val result = File(rows.first().url.removePrefix("file://"))
        assertTrue(rows.size == 2 && result.name.endsWith(".png") && result.parentFile == rule.activity.filesDir && result.length() > 0)
    }

    @Test
    fun takenPhotoOpensInTheEditorAndIsSaved() {
        // The CAMERA permission is granted before the Camera item is taken.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(-0xff0100) }
        // The activity is recreated (as on rotation) while the camera app has the photo.
        openFromMenu("camera@example.com", "Camera", recreate = true) { camera ->
            val target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The camera's answer writes a JPEG of the bitmap to the Uri the app passed as
            // EXTRA_OUTPUT and returns an empty Intent.
            rule.activity.contentResolver.openOutputStream(target)!!.use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Intent()
        }
        val db = Room.databaseBuilder(rule.activity, AppDatabase::class.java, "meltator.db").build()
        val opened = runBlocking { db.fileDao().getAllFiles().first() }.single().url.removePrefix("file://")
        val pixel = BitmapFactory.decodeFile(opened).getPixel(0, 0) // the green photo, through JPEG and lossy WebP
        // Loose thresholds tolerate the two lossy encodings; green above 200 and red and blue
        // below 50 still rule out a wrong image.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50)
        // Scoring by right minus top picks the top right button: at right 400, a button with top
        // 20 scores 380, while one with top 700 scores −300.
        lowestButton { it.right - it.top }.performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.save)).performClick()
        // Success shows as the saved message on screen.
        until(idle = rule::waitForIdle) { shown(rule.activity.getString(R.string.saved_successfully)) }
    }

    @Test
    fun noCreditsOffersPaymentAndARefusedSessionGoesToLogin() {
        val session = editPicked("broke@example.com")
        // A row with an empty id and a plain path, used only to create tasks directly.
        val photo = Photo("", File(rule.activity.cacheDir, "picked.png").path, 0)
        // startingCredits / taskCost tasks use up the balance; with 100 credits and a cost of 10
        // that is ten tasks, and integer division drops any remainder below one task.
        runBlocking { repeat(server.startingCredits / server.taskCost) { TaskService(Http(session)).create("gray", photo).getOrThrow() } }
        // The send button now finds no credits left.
        lowestButton().performClick()
        until(idle = rule::waitForIdle) { shown(rule.activity.getString(R.string.please_recharge)) }
        rule.onNodeWithText(rule.activity.getString(R.string.recharge)).performClick()
        until(idle = rule::waitForIdle) { shown(rule.activity.getString(R.string.payment)) }
        // Leaves the payment screen for the editor.
        rule.onNodeWithContentDescription("Back").performClick()
        runBlocking { AuthenticationService(Http(session)).logout().getOrThrow() } // the server forgets both tokens; the app keeps them
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false // so the snackbar stays up for its 4 s of this clock
        lowestButton().performClick()
        // One turn moves Compose's clock by a single frame and lets the UI settle.
        val frame = { rule.mainClock.advanceTimeByFrame(); rule.waitForIdle() }
        until(idle = frame) { shown(rule.activity.getString(R.string.session_expired)) }
        // The snackbar's 4 s pass on Compose's clock, after which the app must reach the login
        // screen's welcome text.
        rule.mainClock.advanceTimeBy(4000)
        until(idle = frame) { shown(rule.activity.getString(R.string.welcome_info)) }
    }
}
