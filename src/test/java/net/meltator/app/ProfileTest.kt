package net.meltator.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Http
import net.meltator.app.core.entity.File
import net.meltator.app.core.repository.TaskRepository
import net.meltator.app.core.service.TaskService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = StandIn.server

    /**
     * Order 0 wraps the activity rule, so stored state is cleared before MainActivity starts and
     * again after it ends.
     */
    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun profileShowsTheAccountRefreshesAndLogsOut() {
        val session = StandIn.signIn("profile@example.com")
        rule.onNode(personIcon).performClick()
        shows("profile@example.com")
        rule.onNodeWithText("${server.startingCredits}").assertIsDisplayed()
        rule.onNodeWithText("No subscribe").assertIsDisplayed()

        val image = java.io.File(rule.activity.cacheDir, "task.png").also {
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it)
        }
        runBlocking { TaskRepository(TaskService(Http(session))).create("Make it gray", File("1", image.path, 0)).getOrThrow() }
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        // With the defaults this is 100 − 10 = 90, which holds only while nothing else has charged
        // this address on the shared server.
        val left = server.startingCredits - server.taskCost
        shows("$left")
        assertEquals(left, runBlocking { session.user.first()?.credits })

        rule.onNode(hasContentDescriptionExactly("More") and hasClickAction()).performClick()
        rule.onNodeWithText("Log out").performClick()
        rule.onNodeWithText("Logout").performClick()
        shows("Reshape Your Photo World")
        assertEquals(false, runBlocking { session.logged.first() })
    }
}
