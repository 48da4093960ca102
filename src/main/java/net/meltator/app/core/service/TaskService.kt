/*
 * Uploads a prompt with a local file as a multipart POST to "tasks", and fetches a task by id from
 * "polling", each returning a Result holding a Task or an Error. Both methods take the same path.
 * A thrown request becomes a generic Error. A non-success status is read as an Error body, or
 * mapped from the status code if that body can't be read. A success body is decoded as a Task.
 */
package net.meltator.app.core.service

import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentDisposition
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

import jakarta.inject.Inject
import jakarta.inject.Singleton

import java.net.URLConnection

import net.meltator.app.core.Error
import net.meltator.app.core.Http
import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Task

@Singleton
class TaskService @Inject constructor(private val client: Http) {

  suspend fun create(prompt: String, file: File): Result<Task> {
    val filePath = file.url.removePrefix("file://")
    val f = java.io.File(filePath)
    val fileName = f.name
    // The type is guessed from the file name's extension alone; an unrecognised one falls back to
    // application/octet-stream.
    val contentType = URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
    if (!f.exists()) {
      return Result.failure<Task>(Exception("File not found"))
    }
    val formData = formData {
      append("prompt", prompt)
      // The whole file is read into memory before the request is built.
      val bytes = f.readBytes()
      append("file", bytes, Headers.build {
        append(HttpHeaders.ContentType, contentType)
        // The Content-Disposition header carries the local file name, so the server sees it.
        append(HttpHeaders.ContentDisposition, ContentDisposition.File.withParameter(ContentDisposition.Parameters.FileName, fileName).toString())
      })
    }
    val response = try {
      client.client.request {
        method = HttpMethod.Post
        url("tasks")
        setBody(MultiPartFormDataContent(formData))
      }
    } catch (e: Exception) {
      return Result.failure(Error("error", "Network request failed"))
    }
    if (!response.status.isSuccess()) {
      try {
        // Error is used as the failure value, so it must be a Throwable that the client can also
        // decode from a body.
        val errorResponse = response.body<Error>()
        return Result.failure(errorResponse)
      } catch (e: Exception) {
        // The error body couldn't be read, so derive the error from the status code
        return Result.failure(when (response.status) {
          HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
          HttpStatusCode.GatewayTimeout, HttpStatusCode.BadGateway -> Error("service_unavailable", "Service unavailable")
          HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
          else -> Error("error", "Failed to parse response")
        })
      }
    }
    return try {
      val data = response.body<Task>()
      Result.success(data)
    } catch (e: Exception) {
      Result.failure(Error("error", "Failed to parse response"))
    }
  }

  /**
   * Sends a GET with the id as a query parameter, for example polling?id=abc, and handles failures
   * the same way create does.
   */
  suspend fun polling(id: String): Result<Task> {
    val response = try {
      client.client.request {
        url("polling")
        parameter("id", id)
        method = HttpMethod.Get
      }
    } catch (e: Exception) {
      return Result.failure(Error("error", "Network request failed"))
    }
    if (!response.status.isSuccess()) {
      try {
        val errorResponse = response.body<Error>()
        return Result.failure(errorResponse)
      } catch (e: Exception) {
        // The error body couldn't be read, so derive the error from the status code
        return Result.failure(when (response.status) {
          HttpStatusCode.TooManyRequests -> Error("too_many_requests", "Too many requests, please try again later")
          HttpStatusCode.GatewayTimeout, HttpStatusCode.BadGateway -> Error("service_unavailable", "Service unavailable")
          HttpStatusCode.PayloadTooLarge -> Error("payload_too_large", "The file is too large")
          else -> Error("error", "Failed to parse response")
        })
      }
    }
    return try {
      val data = response.body<Task>()
      Result.success(data)
    } catch (e: Exception) {
      Result.failure(Error("error", "Failed to parse response"))
    }
  }
}
