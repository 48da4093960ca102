/*
 * Robolectric UI test showing that the Billing screen lists the signed-in user's records and that
 * its Refresh icon reloads them. freshState is the outer rule (order 0), so it wraps the compose
 * rule that launches MainActivity. openFromProfile is shared with other test classes: it opens
 * Profile from Home and clicks a row by its text once that row exists.
 */
package net.meltator.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import net.meltator.app.core.Http
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's person icon, then the Profile row showing [row] (after the user has loaded). */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.openFromProfile(row: String) {
    onNode(personIcon).performClick()
    // The row appears only after the user has loaded, so the wait polls for up to 10 s before
    // clicking.
    waitUntil(10_000) { onAllNodesWithText(row).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(row).performClick()
    waitForIdle()
}

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val server = StandIn.server

    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun billingListsTheUsersRecordsAndRefreshReloadsThem() {
        // The returned session belongs to the same user, so tasks made with it land in this user's
        // billing.
        val session = StandIn.signIn("billing-records@example.com")
        rule.openFromProfile("Billing")
        // No records yet: an empty list, no spinner left, no message.
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, rule.onAllNodesWithText("Cost").fetchSemanticsNodes().size)
        // The three tasks are created through the API while the screen is open, so they show up
        // only after Refresh.
        makeTasks(Http(session), 3)
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Cost").fetchSemanticsNodes().size == 3 }
        // Three nodes with the text "10" are expected, one per record.
        assertEquals(3, rule.onAllNodesWithText("10").fetchSemanticsNodes().size)
    }
}
