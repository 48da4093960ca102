/*
 * Fetches the current user with a GET to the "user" endpoint, using the client held by the
 * injected Http object, and wraps the outcome in a Result. Send errors, non-success statuses and
 * bodies that can't be decoded all become Result.failure carrying an Error with a code and
 * message. A failing response is first read as the server's own Error before a status-based
 * fallback is used.
 */
package net.meltator.app.core.service

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import jakarta.inject.Inject
import jakarta.inject.Singleton
import net.meltator.app.core.Http
import net.meltator.app.core.entity.User
import net.meltator.app.core.Error

@Singleton
class UserService @Inject constructor(
    private val client: Http,
) {

    suspend fun getUser(): Result<User> {
        // Any exception while building or sending the request is reported as a generic network
        // failure instead of being rethrown.
        val response = try {
            // Empty, so the request carries no query parameters.
            val queryParams = mapOf<String, Any?>()
            val builder = HttpRequestBuilder().apply {
                url("user")
                // Only non-null query values are sent
                for ((key, value) in queryParams) {
                    if (value != null) {
                        parameter(key, value.toString())
                    }
                }
                method = HttpMethod.Get
            }
            HttpStatement(builder, client.client).execute()
        } catch (e: Exception) {
            return Result.failure(Error("error", "Network request failed"))
        }

        if (!response.status.isSuccess()) {
            // The server's Error body is tried first, and the status decides only if that decoding
            // fails. For example, a 504 yields "service_unavailable" and an unlisted status such
            // as 404 yields the parse-failure Error.
            return try {
                val error = response.body<Error>()
                Result.failure(error)
            } catch (e: Exception) {
                val error = when (response.status) {
                    HttpStatusCode.BadGateway     -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                    HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                    HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                    else -> Error("error", "Failed to parse response")
                }
                Result.failure(error)
            }
        }

        // A successful status whose body can't be decoded as User still ends as a failure rather
        // than an exception.
        return try {
            val body = response.body<User>()
            Result.success(body)
        } catch (e: Exception) {
            Result.failure(Error("error", "Failed to parse response"))
        }
    }
}
