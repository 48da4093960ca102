package net.meltator.app.core.service

import jakarta.inject.Inject
import jakarta.inject.Singleton

import java.io.File

import kotlin.Result

import net.meltator.app.core.Http

/**
 * Service to download files via the shared [Http] client.
 */
@Singleton
class FileService @Inject constructor(private val client: Http) {
    suspend fun downloadFile(
        url: String,
        destination: File,
    ): Result<File> {
        // Returns the Result from the Http client as it is, with no retry or wrapping here.
        return client.downloadFile(url, destination)
    }
}
