/*
 * Wraps one lazily built Ktor client that targets the API, attaches bearer tokens read from
 * Session, renews them after a 401, and turns each call into a Result. The verb helpers and
 * executeRequest share one mapping. A 2xx body decodes to T. A failed decode or a non-2xx response
 * becomes an Error, taken from the server's JSON when it parses and otherwise chosen by status
 * code. Any thrown exception becomes a network failure. Retries and token refresh happen inside
 * the client before that mapping sees the response, and token work is delegated to the loadTokens
 * and refreshTokens extensions, which read and write Session.
 */
package net.meltator.app.core

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import jakarta.inject.Inject
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.Json
import net.meltator.app.Define
import net.meltator.app.core.service.AuthenticationService
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The session is injected and internal so the token extensions can read and update the stored
 * pair.
 */
class Http @Inject constructor(internal val session: Session){

    companion object {
        /**
         * Counts retries after the first attempt, so a request is tried at most four times on
         * exceptions or 5xx responses.
         */
        const val MAX_RETRIES = 3
    }

    /**
     * Created on first use and handed this Http, so refreshTokens can call the auth API without a
     * second client.
     */
    internal val authService by lazy {
        AuthenticationService(this)
    }

    /**
     * Built on first access; close() also forces creation if nothing used the client before.
     */
    val client by lazy {
        HttpClient(Android) {
            install(HttpTimeout) {
                // Each request may take up to 300000 ms, five minutes, in total, while connecting
                // and socket inactivity each fail after 10 s.
                requestTimeoutMillis = 300000
                connectTimeoutMillis = 10000
                socketTimeoutMillis = 10000
            }
            install(DefaultRequest) {
                // Relative paths resolve under this base, so get("users") is sent to the users
                // path under v1.
                url("https://api.service.example/v1/")
                header("User-Agent", Define.USER_AGENT)
                header("Accept", "application/json")
            }
            install(ContentNegotiation) {
                json(Json {
                    // Unknown response fields are ignored so extra server fields do not break
                    // decoding, and default-valued properties are still written into request
                    // bodies.
                    ignoreUnknownKeys = true
                    encodeDefaults = true
                    prettyPrint = false
                })
            }
            install(HttpRequestRetry) {
                // 502 and 504 responses are retried here first, so the status mapping below sees
                // them only after retries run out; exponentialDelay lengthens the wait before each
                // new attempt.
                retryOnExceptionOrServerErrors(maxRetries = MAX_RETRIES)
                exponentialDelay()
            }
            install(Auth) {
                bearer {
                    loadTokens { this@Http.loadTokens() }
                    // Called after a 401: renews the pair with the stored refresh token.
                    refreshTokens { this@Http.refreshTokens(this) }
                    // Only requests to the API host carry the token up front; requests to any
                    // other host get it only after that host answers with a 401 challenge.
                    sendWithoutRequest { request ->
                        request.url.host == "api.service.example"
                    }
                }
            }
        }.pointAtServer()
    }

    /**
     * reified T lets body<T>() deserialize into the caller's type. Null params are skipped and
     * others are sent as their toString form, e.g. mapOf("page" to 2, "q" to null) adds only
     * page=2.
     */
    suspend inline fun <reified T> get(
        url: String,
        params: Map<String, Any?> = emptyMap()
    ): Result<T> = try {
        val response = client.get(url) {
            params.forEach { (key, value) ->
                value?.let { parameter(key, it.toString()) }
            }
        }
        
        if (response.status.isSuccess()) {
            try {
                // A 2xx whose body does not fit T still becomes a failed Result rather than
                // throwing.
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                // An error body shaped like {code, message} decodes straight into Error and keeps
                // the server's code.
                response.body<Error>()
            } catch (e: Exception) {
                // When the error body is not that JSON, the status picks the code: a 429 with an
                // HTML page yields too_many_requests, and a 404 falls to the generic error.
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        // Anything thrown while sending, including a timeout after the last retry, collapses into
        // one generic network failure with no cause attached.
        Result.failure(Error("error", "Network request failed"))
    }

    suspend inline fun <reified T> post(
        url: String,
        data: Any? = null,
        params: Map<String, String> = emptyMap()
    ): Result<T> = try {
        val response = client.post(url) {
            // The JSON content type lets ContentNegotiation serialize data; a null data sends no
            // body.
            contentType(ContentType.Application.Json)
            params.forEach { (key, value) ->
                value?.let { parameter(key, it.toString()) }
            }
            data?.let { setBody(it) }
        }
        
        if (response.status.isSuccess()) {
            try {
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                response.body<Error>()
            } catch (e: Exception) {
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "Network request failed"))
    }

    /**
     * No JSON content type is set here, because the multipart content carries its own type with
     * the boundary.
     */
    suspend inline fun <reified T> postMultipart(
        url: String,
        content: MultiPartFormDataContent?,
        params: Map<String, String> = emptyMap()
    ): Result<T> = try {
        val response = client.post(url) {
            content?.let { setBody(it) } ?: setBody<MultiPartFormDataContent?>(null)
            params.forEach { (key, value) ->
                value?.let { parameter(key, it.toString()) }
            }
        }
        
        if (response.status.isSuccess()) {
            try {
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                response.body<Error>()
            } catch (e: Exception) {
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "Network request failed"))
    }
    
    /**
     * Same parameter and response handling as get, sent with the DELETE verb.
     */
    suspend inline fun <reified T> delete(
        url: String,
        params: Map<String, Any?> = emptyMap()
    ): Result<T> = try {
        val response = client.delete(url) {
            params.forEach { (key, value) ->
                value?.let { parameter(key, it.toString()) }
            }
        }
        
        if (response.status.isSuccess()) {
            try {
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                response.body<Error>()
            } catch (e: Exception) {
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "Network request failed"))
    }

    /**
     * Same as post but with PUT; its params accept nullable values, and null ones are skipped.
     */
    suspend inline fun <reified T> put(
        url: String,
        data: Any? = null,
        params: Map<String, Any?> = emptyMap()
    ): Result<T> = try {
        val response = client.put(url) {
            contentType(ContentType.Application.Json)
            params.forEach { (key, value) ->
                value?.let { parameter(key, it.toString()) }
            }
            data?.let { setBody(it) }
        }
        
        if (response.status.isSuccess()) {
            try {
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                response.body<Error>()
            } catch (e: Exception) {
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "Network request failed"))
    }

    // Helper for executing an arbitrary request and mapping its response
    suspend inline fun <reified T> executeRequest(
        requestBlock: suspend () -> HttpResponse
    ): Result<T> = try {
        // The caller builds and sends the request, usually through client, so only the response
        // mapping is shared.
        val response = requestBlock()
        
        if (response.status.isSuccess()) {
            try {
                Result.success(response.body<T>())
            } catch (e: Exception) {
                Result.failure(Error("error", "Failed to parse response"))
            }
        } else {
            val error = try {
                response.body<Error>()
            } catch (e: Exception) {
                when (response.status) {
                    HttpStatusCode.BadGateway, HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
            }
            Result.failure(error)
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "Network request failed"))
    }

    // File download method
    suspend fun downloadFile(url: String, destination: File): Result<File> = try {
        // Uses the same client, so the download gets the base URL, retries and bearer handling.
        val response = client.get(url)

        if (response.status.isSuccess()) {
            // The whole body is read into memory before the destination is opened, so an existing
            // file is overwritten only after the download has finished.
            val bytes = response.body<ByteArray>()
            destination.outputStream().use { it.write(bytes) }
            Result.success(destination)
        } else {
            // Non-2xx statuses and thrown errors produce the same code and message.
            Result.failure(Error("error", "File download failed"))
        }
    } catch (e: Exception) {
        Result.failure(Error("error", "File download failed"))
    }

    // Cleanup method
    @Throws(IOException::class)
    fun close() {
        // Reading client here creates it if it was never used, then releases its engine; later
        // requests on the closed client fail.
        client.close()
    }
}

/**
 * Reading this without a provider above it in the composition throws with this message; as a
 * static local, a new value recomposes the whole provided subtree instead of tracking readers.
 */
val LocalHttpClient =
    staticCompositionLocalOf<Http> { error("Http client not initialized") }
