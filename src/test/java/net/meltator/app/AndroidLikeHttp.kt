package net.meltator.app

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler

/**
 * Android's HttpURLConnection reads a 401 answer to a POST; the JVM's (the app's Ktor client gets it
 * under Robolectric) drops it when the body is streamed, so a wrong code would look like a network
 * failure. Installed once per JVM: the JVM's connections, with the request body buffered instead.
 */
object AndroidLikeHttp {
    /** Made before the factory is set, so it keeps the JVM's own http handler. */
    private val jvmHttp = URL("http://127.0.0.1/")

    fun install() {
        synchronized(URL::class.java) {
            if (System.getProperty("meltator.bufferedHttp") != null) return
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "http") Handler() else null }
            System.setProperty("meltator.bufferedHttp", "set")
        }
    }

    private class Handler : URLStreamHandler() {
        override fun openConnection(u: URL) = Buffered(u, URL(jvmHttp, u.toString()).openConnection() as HttpURLConnection)
    }

    /** The calls Ktor's Android engine makes, passed on except the streaming modes. */
    private class Buffered(url: URL, val c: HttpURLConnection) : HttpURLConnection(url) {
        override fun setFixedLengthStreamingMode(contentLength: Long) {}
        override fun setChunkedStreamingMode(chunklen: Int) {}
        override fun setConnectTimeout(timeout: Int) = c.setConnectTimeout(timeout)
        override fun getConnectTimeout() = c.getConnectTimeout()
        override fun setReadTimeout(timeout: Int) = c.setReadTimeout(timeout)
        override fun setRequestMethod(method: String) = c.setRequestMethod(method)
        override fun setUseCaches(usecaches: Boolean) = c.setUseCaches(usecaches)
        override fun setInstanceFollowRedirects(followRedirects: Boolean) = c.setInstanceFollowRedirects(followRedirects)
        override fun addRequestProperty(key: String, value: String?) = c.addRequestProperty(key, value)
        override fun getRequestProperty(key: String): String? = c.getRequestProperty(key)
        override fun setDoOutput(dooutput: Boolean) = c.setDoOutput(dooutput)
        override fun getOutputStream(): OutputStream = c.getOutputStream()
        override fun getResponseCode() = c.getResponseCode()
        override fun getResponseMessage(): String? = c.getResponseMessage()
        override fun getHeaderFields(): MutableMap<String, MutableList<String>> = c.getHeaderFields()
        override fun getInputStream(): InputStream = c.getInputStream()
        override fun getErrorStream(): InputStream? = c.getErrorStream()
        override fun connect() = c.connect()
        override fun disconnect() = c.disconnect()
        override fun usingProxy() = c.usingProxy()
    }
}
