/*
 * Fetches a fixed JSON document by HTTP GET through the injected Http wrapper's client and returns
 * the outcome as a Result instead of throwing. A success status yields the body decoded as
 * Samples. A failing status yields the body decoded as Error, or an Error chosen from the status
 * code when that body cannot be decoded.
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
import net.meltator.app.core.Error
import net.meltator.app.core.Http

@Singleton
class SampleService @Inject constructor(private val client: Http) {
    suspend fun getLatest(): Result<Samples> {
        return try {
            val url = "https://static.sample-host.example/example.json"
            // The map is empty, so the loop below appends no query parameters.
            val params = emptyMap<String, Any?>()
            try {
                val builder = HttpRequestBuilder()
                builder.url(url)
                // Non-null query parameters are appended to the request
                for ((key, value) in params) {
                    if (value != null) {
                        builder.parameter(key, value.toString())
                    }
                }
                builder.method = HttpMethod.Get
                // An exception thrown while sending is caught by the handler below and reported as
                // a network request failure.
                val response = HttpStatement(builder, client.client).execute()
                if (response.status.isSuccess()) {
                    try {
                        val data = response.body<Samples>()
                        Result.success(data)
                    } catch (e: Exception) {
                        // A success status whose body does not decode as Samples is reported as a
                        // parse failure, not as a network failure.
                        Result.failure(Error("error", "Failed to parse response"))
                    }
                } else {
                    val errorResponse = try {
                        response.body<Error>()
                    } catch (e: Exception) {
                        // For example, a 502 or 504 with an undecodable body both become
                        // service_unavailable, and any unlisted status such as 500 becomes a parse
                        // error.
                        when (response.status) {
                            HttpStatusCode.BadGateway -> Error("service_unavailable", "Service unavailable")
                            HttpStatusCode.GatewayTimeout -> Error("service_unavailable", "Service unavailable")
                            HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
                            HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
                            else -> Error("error", "Failed to parse response")
                        }
                    }
                    Result.failure(errorResponse)
                }
            } catch (e: Exception) {
                Result.failure(Error("error", "Network request failed"))
            }
        } catch (e: Exception) {
            Result.failure(kotlin.Error("Network Error"))
        }
    }
}
