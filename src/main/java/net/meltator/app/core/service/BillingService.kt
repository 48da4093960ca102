/*
 * Fetches one page of billing records over the shared HTTP client and reports failures as
 * Result.failure rather than throwing. A GET to the billing path carries page and limit as query
 * parameters. A success status is decoded as a list of Billing; any other status is decoded as the
 * server's Error, falling back to fixed Error values chosen by status code.
 */
package net.meltator.app.core.service

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

import jakarta.inject.Inject
import jakarta.inject.Singleton

import kotlin.Result

import net.meltator.app.core.Error
import net.meltator.app.core.Http
import net.meltator.app.core.entity.Billing

@Singleton
class BillingService @Inject constructor(private val client: Http) {
    suspend fun find(
        page: Int,
        limit: Int,
    ): Result<List<Billing>> =
        try {
            val params: Map<String, Any?> =
                mapOf(
                    "page" to page,
                    "limit" to limit,
                )
            val response =
                client.client.get {
                    url("billing")
                    // Only non-null values are sent as query parameters
                    for ((key, value) in params) {
                        if (value != null) {
                            // Values are stringified, so page 2 and limit 20 produce
                            // page=2&limit=20 in the query.
                            parameter(key, value.toString())
                        }
                    }
                }

            if (!response.status.isSuccess()) {
                try {
                    // The server's own Error body takes precedence; the status-based mapping below
                    // applies only if that body cannot be decoded.
                    Result.failure(response.body<Error>())
                } catch (e: Exception) {
                    Result.failure(
                        when (response.status) {
                            HttpStatusCode.TooManyRequests ->
                                Error("too_many_requests", "Too many requests, please try again later")

                            HttpStatusCode.PayloadTooLarge ->
                                Error("payload_too_large", "The file is too large")

                            // 502 and 504 both report the same service_unavailable code, so
                            // callers cannot tell them apart.
                            HttpStatusCode.BadGateway ->
                                Error("service_unavailable", "Service unavailable")

                            HttpStatusCode.GatewayTimeout ->
                                Error("service_unavailable", "Service unavailable")

                            else ->
                                Error("error", "Failed to parse response")
                        },
                    )
                }
            } else {
                try {
                    Result.success(response.body<List<Billing>>())
                } catch (e: Exception) {
                    Result.failure(Error("error", "Failed to parse response"))
                }
            }
        } catch (e: Exception) {
            // Reached only by exceptions outside the inner decode blocks, such as the request
            // itself throwing, since both decode steps catch their own exceptions.
            Result.failure(Error("error", "Network request failed"))
        }
}
