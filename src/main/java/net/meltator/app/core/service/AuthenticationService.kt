/*
 * Sends four authentication calls (login, token refresh, verification request and logout) through
 * the Ktor client held by the injected Http wrapper, and returns each outcome as a Result instead
 * of throwing. Each method builds its own HttpRequestBuilder with a POST method, a path, a JSON
 * content type and, where needed, a body, then runs it as an HttpStatement. A 2xx response is
 * decoded as Credentials or Unit. Any other status first tries to decode the server's Error body,
 * and falls back to an Error chosen from the status. The methods share no state beyond the client,
 * so callers may use them in any order.
 */
package net.meltator.app.core.service

import io.ktor.client.call.body
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import jakarta.inject.Inject
import jakarta.inject.Singleton
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.meltator.app.core.Error
import net.meltator.app.core.Http
import net.meltator.app.core.entity.Credentials
import net.meltator.app.core.entity.VerificationRequest

/**
 * Only one instance is created, and every caller shares the client injected into it.
 */
@Singleton
class AuthenticationService @Inject constructor(
    private val client: Http,
) {
    /**
     * Posts the email as username and the code as password to auth/login, and returns the
     * Credentials decoded from a 2xx reply.
     */
    suspend fun login(
        email: String,
        code: String,
    ): Result<Credentials> {
        val form =
            mapOf(
                "username" to email,
                "password" to code,
            )
        // Encoding runs before the try, so an exception here would reach the caller instead of
        // becoming a Result.failure. The result is a ready-made JSON string, not an object for the
        // client to serialize.
        val body = Json.encodeToString(form)
        // Empty, so the forEach below adds no query parameters.
        val params = emptyMap<String, String?>()
        return try {
            val httpClient = client.client
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.url("auth/login")
            builder.contentType(ContentType.Application.Json)
            // Only entries with non-null values become query parameters, and with the empty map
            // this loop does nothing.
            params.forEach { (key, value) ->
                value?.let { builder.parameter(key, it.toString()) }
            }
            builder.setBody<Any>(body)
            builder.method = HttpMethod.Post
            // Failures to connect or send are thrown here and end in the outer catch, which
            // reports "Network request failed".
            val response = HttpStatement(builder, httpClient).execute()
            // isSuccess holds for statuses 200 through 299, so a 3xx, 4xx or 5xx status takes the
            // error branch.
            if (response.status.isSuccess()) {
                try {
                    // A 2xx reply whose body does not decode as Credentials is caught just below
                    // and reported as "Failed to parse response", not as a network failure.
                    val credentials = response.body<Credentials>()
                    Result.success(credentials)
                } catch (e: Exception) {
                    Result.failure(
                        Error(
                            code = "error",
                            message = "Failed to parse response",
                        ),
                    )
                }
            } else {
                // An Error body sent by the server takes priority, and the status mapping is used
                // only when that body cannot be decoded. For example, a 429 whose body decodes as
                // Error returns that body, while a 429 with an undecodable body yields
                // too_many_requests.
                val error =
                    try {
                        response.body<Error>()
                    } catch (e: Exception) {
                        when (response.status) {
                            // 502 and 504 both map to service_unavailable. Any status not listed
                            // here, 503 included, falls to the else branch.
                            HttpStatusCode.BadGateway,
                            HttpStatusCode.GatewayTimeout,
                            -> Error(
                                code = "service_unavailable",
                                message = "Service unavailable",
                            )

                            HttpStatusCode.TooManyRequests ->
                                Error(
                                    code = "too_many_requests",
                                    message = "Too many requests, please try again later",
                                )

                            // Status 413 maps to payload_too_large.
                            HttpStatusCode.PayloadTooLarge ->
                                Error(
                                    code = "payload_too_large",
                                    message = "The file is too large",
                                )

                            else ->
                                Error(
                                    code = "error",
                                    message = "Failed to parse response",
                                )
                        }
                    }
                // Error is passed to Result.failure, so it must be a Throwable.
                Result.failure(error)
            }
        } catch (e: Exception) {
            // Any exception from the try that the inner catches do not handle, such as a
            // connection failure, becomes this generic Error, and the original exception is not
            // kept.
            Result.failure(
                Error(
                    code = "error",
                    message = "Network request failed",
                ),
            )
        }
    }

    /**
     * Posts the refresh token with grant_type refresh_token to auth/token, and returns the new
     * Credentials decoded from a 2xx reply.
     */
    suspend fun refreshToken(refreshToken: String): Result<Credentials> {
        // Sent as a JSON object, for example {"grant_type":"refresh_token","refresh_token":"abc"},
        // not as a URL-encoded form.
        val form =
            mapOf(
                "grant_type" to "refresh_token",
                "refresh_token" to refreshToken,
            )
        // As in login, encoding runs outside the try, so its exceptions are not wrapped in a
        // Result.
        val body = Json.encodeToString(form)
        val params = emptyMap<String, String?>()
        return try {
            val httpClient = client.client
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.url("auth/token")
            // Marked as the refresh call (as markAsRefreshTokenRequest does), so a 401 here is
            // returned instead of starting another refresh inside this one.
            builder.attributes.put(AuthCircuitBreaker, Unit)
            builder.contentType(ContentType.Application.Json)
            params.forEach { (key, value) ->
                value?.let { builder.parameter(key, it.toString()) }
            }
            builder.setBody<Any>(body)
            builder.method = HttpMethod.Post
            // Because of the marker above, a 401 comes back as an ordinary non-2xx response and
            // goes through the error branch below.
            val response = HttpStatement(builder, httpClient).execute()
            if (response.status.isSuccess()) {
                try {
                    val credentials = response.body<Credentials>()
                    Result.success(credentials)
                } catch (e: Exception) {
                    Result.failure(
                        Error(
                            code = "error",
                            message = "Failed to parse response",
                        ),
                    )
                }
            } else {
                val error =
                    try {
                        // The same decoding order as login: the server's Error body first, then
                        // the status mapping.
                        response.body<Error>()
                    } catch (e: Exception) {
                        when (response.status) {
                            HttpStatusCode.BadGateway,
                            HttpStatusCode.GatewayTimeout,
                            -> Error(
                                code = "service_unavailable",
                                message = "Service unavailable",
                            )

                            HttpStatusCode.TooManyRequests ->
                                Error(
                                    code = "too_many_requests",
                                    message = "Too many requests, please try again later",
                                )

                            HttpStatusCode.PayloadTooLarge ->
                                Error(
                                    code = "payload_too_large",
                                    message = "The file is too large",
                                )

                            else ->
                                Error(
                                    code = "error",
                                    message = "Failed to parse response",
                                )
                        }
                    }
                // The refresh token passed in is not stored here, so the caller decides what to do
                // with the failure.
                Result.failure(error)
            }
        } catch (e: Exception) {
            Result.failure(
                Error(
                    code = "error",
                    message = "Network request failed",
                ),
            )
        }
    }

    /**
     * Asks the server to start verification for the email by posting to auth/verification. A 2xx
     * reply carries no data back.
     */
    suspend fun send(email: String): Result<Unit> {
        // This body is a VerificationRequest object, not a pre-encoded string. Turning it into
        // JSON therefore relies on the serialization set up on the client.
        val request =
            VerificationRequest(
                email = email,
            )
        val params = emptyMap<String, String?>()
        return try {
            val httpClient = client.client
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.url("auth/verification")
            builder.contentType(ContentType.Application.Json)
            params.forEach { (key, value) ->
                value?.let { builder.parameter(key, it.toString()) }
            }
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, httpClient).execute()
            if (response.status.isSuccess()) {
                try {
                    // The body is requested as Unit, so its content is not used, but an exception
                    // while reading it still ends in the inner catch.
                    val result = response.body<Unit>()
                    Result.success(result)
                } catch (e: Exception) {
                    Result.failure(
                        Error(
                            code = "error",
                            message = "Failed to parse response",
                        ),
                    )
                }
            } else {
                val error =
                    try {
                        response.body<Error>()
                    } catch (e: Exception) {
                        // The same status-to-Error mapping as in login and refreshToken.
                        when (response.status) {
                            HttpStatusCode.BadGateway,
                            HttpStatusCode.GatewayTimeout,
                            -> Error(
                                code = "service_unavailable",
                                message = "Service unavailable",
                            )

                            HttpStatusCode.TooManyRequests ->
                                Error(
                                    code = "too_many_requests",
                                    message = "Too many requests, please try again later",
                                )

                            HttpStatusCode.PayloadTooLarge ->
                                Error(
                                    code = "payload_too_large",
                                    message = "The file is too large",
                                )

                            else ->
                                Error(
                                    code = "error",
                                    message = "Failed to parse response",
                                )
                        }
                    }
                // The caller receives the decoded or mapped Error as the failure.
                Result.failure(error)
            }
        } catch (e: Exception) {
            Result.failure(
                Error(
                    code = "error",
                    message = "Network request failed",
                ),
            )
        }
    }

    /**
     * Posts to auth/logout with no body and no parameters. Any data identifying the session is
     * whatever the client itself adds to the request.
     */
    suspend fun logout(): Result<Unit> {
        val params = emptyMap<String, String?>()
        return try {
            val httpClient = client.client
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.url("auth/logout")
            // The JSON content type is set here even though no body follows.
            builder.contentType(ContentType.Application.Json)
            params.forEach { (key, value) ->
                value?.let { builder.parameter(key, it.toString()) }
            }
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, httpClient).execute()
            if (response.status.isSuccess()) {
                try {
                    // As in send, a 2xx reply gives Result.success(Unit) whatever content it
                    // holds, unless reading it throws.
                    val result = response.body<Unit>()
                    Result.success(result)
                } catch (e: Exception) {
                    Result.failure(
                        Error(
                            code = "error",
                            message = "Failed to parse response",
                        ),
                    )
                }
            } else {
                val error =
                    try {
                        response.body<Error>()
                    } catch (e: Exception) {
                        // The same mapping as the other methods, so the same statuses yield the
                        // same error codes.
                        when (response.status) {
                            HttpStatusCode.BadGateway,
                            HttpStatusCode.GatewayTimeout,
                            -> Error(
                                code = "service_unavailable",
                                message = "Service unavailable",
                            )

                            HttpStatusCode.TooManyRequests ->
                                Error(
                                    code = "too_many_requests",
                                    message = "Too many requests, please try again later",
                                )

                            HttpStatusCode.PayloadTooLarge ->
                                Error(
                                    code = "payload_too_large",
                                    message = "The file is too large",
                                )

                            else ->
                                Error(
                                    code = "error",
                                    message = "Failed to parse response",
                                )
                        }
                    }
                // The failure is returned to the caller and is not retried here.
                Result.failure(error)
            }
        } catch (e: Exception) {
            // A failed network call yields this failure, and nothing in this method removes the
            // Credentials held elsewhere.
            Result.failure(
                Error(
                    code = "error",
                    message = "Network request failed",
                ),
            )
        }
    }
}
