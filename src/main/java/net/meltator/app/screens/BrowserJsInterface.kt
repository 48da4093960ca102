/*
 * Lets page JavaScript open http or https links in an outside viewer, silently dropping blank
 * text, other schemes and any error.
 */
package net.meltator.app.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class BrowserJsInterface(private val appContext: Context) {
    @JavascriptInterface
    fun openUrl(url: String?) {
        val clean = url?.trim().orEmpty()
        if (clean.isEmpty()) return
        try {
            val uri = Uri.parse(clean)
            val scheme = uri.scheme?.lowercase()
            // A missing scheme, as in a relative path, fails both checks too.
            if (scheme != "http" && scheme != "https") return
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // Needed when appContext is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            Handler(Looper.getMainLooper()).post {
                try {
                    appContext.startActivity(intent)
                } catch (_: Exception) {}
            }
        } catch (_: Exception) {
        }
    }
}
