package net.meltator.app.screens

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient used by the payment and subscribe pages.
 *
 * A page whose URL starts with [successUrl] (this includes the URL itself) calls [onSuccess]; it
 * is checked when navigation is requested, when a page starts and when it finishes, so any of
 * those callbacks is enough. The page is still allowed to load. A load error for the main frame
 * calls [onMainFrameError]; errors of sub-resources (images, scripts) are ignored.
 */
internal class CheckoutWebViewClient(
    private val successUrl: String,
    private val onSuccess: () -> Unit,
    private val onMainFrameError: () -> Unit,
) : WebViewClient() {

    fun isSuccessUrl(url: String?): Boolean = url != null && url.startsWith(successUrl)

    private fun checkSuccess(url: String?) {
        if (isSuccessUrl(url)) onSuccess()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        checkSuccess(request?.url?.toString())
        return false
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        checkSuccess(url)
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        checkSuccess(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        checkSuccess(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Not calling super: its default forwards main-frame errors to the deprecated overload
        // below, which would report the same error twice.
        if (request?.isForMainFrame == true) onMainFrameError()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Only main-frame errors reach this overload.
        onMainFrameError()
    }
}
