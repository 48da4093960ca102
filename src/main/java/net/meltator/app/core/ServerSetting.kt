package net.meltator.app.core

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.Url

/**
 * The setting `meltator.server` (a JVM system property, e.g. http://127.0.0.1:8080) sends every
 * request of this client to that one server, keeping each request's path and query. Unset, the
 * code's own hosts stay.
 */
const val SERVER_SETTING = "meltator.server"

fun HttpClient.pointAtServer(server: String? = System.getProperty(SERVER_SETTING)): HttpClient {
    if (server.isNullOrBlank()) return this
    val target = Url(server)
    plugin(HttpSend).intercept { request ->
        request.url.protocol = target.protocol
        request.url.host = target.host
        request.url.port = target.port
        execute(request)
    }
    return this
}
