package net.meltator.app.screens

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import net.meltator.app.navigation.LocalController

/**
 * The web page shared by the payment and subscribe screens: a top bar (back, title, refresh),
 * a JavaScript-enabled WebView loading [url] with [BrowserJsInterface] exposed as "Android",
 * a Reload button when the main frame fails to load, and a success dialog once a page URL starts
 * with [successUrl]. The success dialog's OK (or dismissing it) goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CheckoutWebPage(
    url: String,
    successUrl: String,
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    refreshIcon: @Composable () -> Unit,
    reloadText: @Composable RowScope.() -> Unit,
    okText: @Composable RowScope.() -> Unit,
    dialogTitle: @Composable () -> Unit,
    dialogText: @Composable () -> Unit,
) {
    val controller = LocalController.current
    // True while the success dialog is shown.
    val paymentSucceeded = remember { mutableStateOf(false) }
    // True after the main frame failed to load, until Reload (or refresh) is pressed.
    val loadFailed = remember { mutableStateOf(false) }
    // The WebView created by the AndroidView below, used by Reload and refresh.
    val webView = remember { mutableStateOf<WebView?>(null) }
    val client = remember(successUrl) {
        CheckoutWebViewClient(
            successUrl = successUrl,
            onSuccess = { paymentSucceeded.value = true },
            onMainFrameError = { loadFailed.value = true },
        )
    }
    val reload: () -> Unit = {
        loadFailed.value = false
        webView.value?.reload()
    }
    val close: () -> Unit = {
        paymentSucceeded.value = false
        controller.popBackStack()
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            CenterAlignedTopAppBar(
                title = title,
                navigationIcon = {
                    IconButton(onClick = { controller.popBackStack() }, content = backIcon)
                },
                actions = {
                    IconButton(onClick = { reload() }, content = refreshIcon)
                }
            )
        }
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            settings.javaScriptEnabled = true
                            addJavascriptInterface(BrowserJsInterface(context.applicationContext), "Android")
                            webViewClient = client
                            loadUrl(url)
                            webView.value = this
                        }
                    },
                    onRelease = {
                        webView.value = null
                        it.destroy()
                    }
                )
                if (loadFailed.value) {
                    // Covers the WebView's own error page with a single Reload button.
                    Surface(modifier = Modifier.fillMaxSize()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Button(onClick = { reload() }, content = reloadText)
                        }
                    }
                }
            }
        }

        if (paymentSucceeded.value) {
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton(onClick = close, content = okText)
                },
                title = dialogTitle,
                text = dialogText,
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = false
                )
            )
        }
    }
}
