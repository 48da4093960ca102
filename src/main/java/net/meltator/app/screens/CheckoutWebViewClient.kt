package net.meltator.app.screens

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient used by the payment and subscribe pages: a page whose URL starts with
 * [successUrl] calls [onSuccess] once it has loaded; a load error of the main frame calls
 * [onMainFrameError] (errors of images and scripts are ignored).
 */
internal class CheckoutWebViewClient(
    private val successUrl: String,
    private val onSuccess: () -> Unit,
    private val onMainFrameError: () -> Unit,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url != null && url.startsWith(successUrl)) onSuccess()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) onMainFrameError()
    }
}
