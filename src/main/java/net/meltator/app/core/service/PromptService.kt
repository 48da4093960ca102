/*
 * Fetches the prompt list from a fixed JSON URL through the injected HTTP client and returns the
 * outcome as a Result. A success status yields the decoded Prompts. Any other status, a decode
 * failure or a thrown request error becomes a failure carrying an error object.
 */
package net.meltator.app.core.service

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import jakarta.inject.Inject
import jakarta.inject.Singleton
import net.meltator.app.core.Http
import net.meltator.app.core.entity.Prompt
import net.meltator.app.core.Error as ServiceError

@Singleton
class PromptService @Inject constructor(private val client: Http) {
    /**
     * Every path returns a Result instead of throwing, so callers only check success or failure.
     */
    suspend fun getLatest(): Result<Prompts> =
        try {
            val params = emptyMap<String, Any?>()
            try {
                val builder = HttpRequestBuilder()
                builder.url("https://static.snapapp.example/prompts.json")
                // Each non-null entry becomes a query parameter via toString, and null values are
                // dropped.
                for ((key, value) in params) {
                    if (value != null) {
                        builder.parameter(key, value.toString())
                    }
                }
                builder.method = HttpMethod.Get
                val response: HttpResponse = HttpStatement(builder, client.client).execute()
                if (response.status.isSuccess()) {
                    try {
                        Result.success(response.body<Prompts>())
                    } catch (e: Exception) {
                        // A success response whose body does not decode as Prompts is still a
                        // failure, with the generic error code.
                        Result.failure(ServiceError("error", "Failed to parse response"))
                    }
                } else {
                    // Prefer the error sent by the server, otherwise derive one from the status code
                    val error = try {
                        response.body<ServiceError>()
                    } catch (e: Exception) {
                        // This is reached only when the server's error body cannot be decoded; for
                        // example, both 502 and 504 map to service_unavailable.
                        when (response.status) {
                            HttpStatusCode.BadGateway -> ServiceError("service_unavailable", "Service unavailable")
                            HttpStatusCode.GatewayTimeout -> ServiceError("service_unavailable", "Service unavailable")
                            HttpStatusCode.TooManyRequests -> ServiceError(
                                "too_many_requests",
                                "Too many requests, please try again later"
                            )
                            HttpStatusCode.PayloadTooLarge -> ServiceError("payload_too_large", "The file is too large")
                            else -> ServiceError("error", "Failed to parse response")
                        }
                    }
                    Result.failure(error)
                }
            } catch (e: Exception) {
                // Exceptions raised while building or sending the request are reported as a
                // network failure.
                Result.failure(ServiceError("error", "Network request failed"))
            }
        } catch (e: Exception) {
            Result.failure(Error("Network Error"))
        }
}

/**
 * The id is always 0L, so for example "hi".toEntity() gives Prompt(0L, "hi").
 */
fun String.toEntity(): Prompt = Prompt(0L, this)
