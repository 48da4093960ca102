/*
 * Robolectric tests of the two checkout WebView pages and of BrowserJsInterface.openUrl. checkout
 * opens a page from a Profile row and finds the WebView by walking the activity's view tree. It
 * checks the loaded URL and the "Android" JavaScript interface, then calls the client's
 * onPageFinished directly with the success URL, because a shadow WebView loads no real page. After
 * the dialog's OK, Profile must be shown again and no WebView may remain.
 */
package net.meltator.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import net.meltator.app.screens.BrowserJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val server = StandIn.server

    @get:Rule(order = 0)
    val fresh = freshState()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Depth-first search: returns this view if it is a WebView, otherwise the first WebView found
     * among the children in order, or null.
     */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    /** Opens the page from Profile's [row]; checks its link and interface; its success URL shows the dialog, whose OK goes back. */
    private fun checkout(row: String, link: String, successUrl: String) {
        rule.openFromProfile(row)
        val web = rule.activity.window.decorView.webView()!!
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).getJavascriptInterface("Android") is BrowserJsInterface)
        // This runs on the UI thread, where WebView callbacks normally arrive. The success URL
        // passes the client's prefix check and opens the dialog.
        rule.runOnUiThread { shadowOf(web).webViewClient.onPageFinished(web, successUrl) }
        rule.onNodeWithText("Payment successful. Thank you!").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        // Back on Profile, with the credits as they were.
        rule.onNodeWithText("100").assertExists()
        // Null means the page has left the composition and its WebView has gone from the view
        // tree.
        assertNull(rule.activity.window.decorView.webView())
    }

    @Test
    fun paymentPageFromTheCreditsRow() {
        StandIn.signIn("checkout-payment@example.com")
        checkout("100", Define.PAYMENT_LINK, Define.PAYMENT_SUCCESS_URL)
    }

    @Test
    fun subscribePageFromTheSubscribeRowAndItsBackIcon() {
        StandIn.signIn("checkout-subscribe@example.com")
        checkout("Subscribe", Define.SUBSCRIBE_LINK, Define.SUBSCRIBE_SUCCESS_URL)
        // The subscribe page is opened again, this time to leave it with the top bar's Back icon
        // instead of the dialog.
        rule.onNodeWithText("Subscribe").performClick()
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("100").assertExists()
        assertNull(rule.activity.window.decorView.webView())
    }

    @Test
    fun openUrlOpensOnlyHttpAndHttpsLinksInTheBrowser() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val js = BrowserJsInterface(app)
        // The list mixes accepted URLs, including an upper-case HTTP scheme, with other schemes, a
        // bare host, a blank string and null.
        for (url in listOf("https://imageapp.example/terms", "HTTP://imageapp.example/", "ftp://imageapp.example/f", "javascript:alert(1)", "intent://x#Intent;end", "imageapp.example", " ", null)) {
            js.openUrl(url)
            // Idling lets any activity start posted to the main looper happen before the check.
            ShadowLooper.idleMainLooper()
            // nextStartedActivity removes the intent it returns, so each loop pass sees only its
            // own launch.
            val started = shadowOf(app).nextStartedActivity
            // A URL is expected to open when, trimmed and lower-cased, it starts with "http". For
            // those, an ACTION_VIEW intent carrying the parsed URL must have started, and for all
            // others none.
            if (url?.trim()?.lowercase()?.startsWith("http") == true) {
                assertEquals(url, Intent.ACTION_VIEW, started.action)
                assertEquals(Uri.parse(url), started.data)
            } else {
                assertNull(url, started)
            }
        }
    }
}
