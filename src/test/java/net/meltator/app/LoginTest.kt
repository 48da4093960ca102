/*
 * Signs in through the UI. The person icon opens the email step, where an invalid address is
 * flagged. Send stays disabled until the agreement box is ticked, and the terms and privacy links
 * open their pages without ticking it. Send asks the server for a code, read back through
 * server.verificationCode. A wrong code shows a toast and keeps the code screen. The right code
 * reaches Home, and the Session must then hold the user's email and the logged-in flag.
 */
package net.meltator.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Session
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Home's person icon: the clickable beside the app bar's title. */
val personIcon = hasClickAction() and hasAnySibling(hasAnyChild(hasText("Meltator")))

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = StandIn.server

    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signsInWithTheEmailedCode() {
        // This Session reads the same stored state the app writes, so it shows the result of the
        // login.
        val session = Session(rule.activity)
        rule.onNode(personIcon).performClick()
        // The interaction re-runs its matcher on each use, so the same field finds the code input
        // after the email step, as long as a single text field is shown.
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("someone")
        rule.onNodeWithText("Invalid email address").assertIsDisplayed()
        field.performTextReplacement("someone@example.com")
        rule.onNodeWithText("Send").assertIsNotEnabled()
        rule.onNodeWithText("Terms of Service").performClick()
        // Each link must start an activity whose data is the page's URL.
        assertEquals("https://app.example/terms.html", shadowOf(rule.activity).nextStartedActivity.dataString)
        rule.onNodeWithText("Privacy Policy").performClick()
        assertEquals("https://app.example/privacy.html", shadowOf(rule.activity).nextStartedActivity.dataString)
        rule.onNodeWithText("Send").assertIsNotEnabled() // the links leave the box unticked
        rule.onNode(hasText("I agree to the") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Send").assertIsEnabled().performClick()
        // The "Log in" button showing means the code was sent.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Log in")).fetchSemanticsNodes().isNotEmpty() }
        val code = server.verificationCode("someone@example.com")!!

        // Any six digits other than the real code: if the code is 000000 it types 111111,
        // otherwise 000000.
        field.performTextInput(if (code == "000000") "111111" else "000000")
        rule.onNodeWithText("Log in").performClick()
        // The looper is idled on each check so the toast gets posted.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == "Invalid verification code" }
        rule.onNodeWithText("Check your email for the verification code").assertIsDisplayed()

        // Replacement clears the wrong code before the real one is typed.
        field.performTextReplacement(code)
        rule.onNodeWithText("Log in").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Reshape Your Photo World")).fetchSemanticsNodes().isNotEmpty() }
        // After login the Session must hold the email entered and report being logged in.
        assertEquals("someone@example.com", runBlocking { session.user.first()?.email })
        assertEquals(true, runBlocking { session.logged.first() })
    }
}
