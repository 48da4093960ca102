package net.meltator.app.core.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import jakarta.inject.Singleton
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import net.meltator.app.core.database.FileDao
import net.meltator.app.core.entity.File
import net.meltator.app.core.service.FileService

@Singleton
class FileRepository @Inject constructor(
    private val service: FileService,
    private val fileDao: FileDao,
    @ApplicationContext private val context: Context
) {
    suspend fun getAll(): Result<List<File>> {
        return try {
            // first() takes only the current emission, so the caller gets a snapshot rather than a
            // stream of updates.
            Result.success(fileDao.getAllFiles().first())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getLatest(count: Int): Result<List<File>> {
        return try {
            Result.success(fileDao.getLatest(count).first())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun saveFile(url: String): Result<File> {
        return try {
            val file = File(
                id = UUID.randomUUID().toString(),
                url = url,
                createdAt = System.currentTimeMillis()
            )
            // The record is inserted before any download, so it stays in the database with its
            // remote url even when all three attempts fail.
            fileDao.insert(file)

            var lastError: Throwable? = null
            // attempt runs 0, 1, 2, so the waits are 500 ms after the first failure and 1000 ms
            // after the second, with no wait after the last.
            repeat(3) { attempt ->
                val downloadResult = downloadFile(file)
                if (downloadResult.isSuccess) return downloadResult
                lastError = downloadResult.exceptionOrNull()
                if (attempt < 2) {
                    // Back off before the next attempt; a failed wait is ignored
                    try {
                        delay((attempt + 1) * 500L)
                    } catch (e: Exception) {
                    }
                }
            }

            // lastError is null only if every failed Result carried no exception, which gives the
            // generic message.
            Result.failure(lastError ?: Exception("Download failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun downloadFile(file: File): Result<File> = withContext(Dispatchers.IO) {
        // A URI that is already local is returned unchanged without touching the DAO, so calling
        // this again after a success does not download again.
        if (file.url.startsWith("file://")) {
            return@withContext Result.success(file)
        }

        return@withContext try {
            val filesDir = context.filesDir
            val fileExtension = getFileExtensionFromUrl(file.url)
            // For example, id "abc" with url ".../a.png" becomes filesDir/abc.png, and with no
            // extension it becomes plain filesDir/abc.
            val cachedFile = java.io.File(filesDir, "${file.id}$fileExtension")

            val downloadResult = service.downloadFile(
                url = file.url,
                destination = cachedFile
            )

            return@withContext if (downloadResult.isSuccess) {
                val localUri = "file://${cachedFile.absolutePath}"
                // The stored url is replaced, so later lookups by url see the local path instead
                // of the remote one.
                fileDao.updateFileUrl(file.id, localUri)
                Result.success(file.copy(url = localUri))
            } else {
                Result.failure(
                    downloadResult.exceptionOrNull() ?: Exception("Download failed")
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun getFileExtensionFromUrl(url: String): String {
        try {
            // Only a dot in the last path segment that is not the final character counts
            val dotIndex = url.lastIndexOf('.')
            if (dotIndex > url.lastIndexOf('/') && dotIndex < url.length - 1) {
                return url.substring(dotIndex)
            }
        } catch (e: Exception) {
        }
        return ""
    }

    suspend fun getFileById(id: String): Result<File> {
        return try {
            val file = fileDao.getFileById(id)
            if (file != null) {
                Result.success(file)
            } else {
                // A missing id becomes a failure, whereas getFileByUrl reports a missing record as
                // a success holding null.
                Result.failure(Exception("File not found"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getFileByUrl(url: String): Result<File?> {
        return try {
            // A null value means no record has this url and is still returned as a success.
            Result.success(fileDao.getFileByUrl(url))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteFile(id: String): Result<Unit> {
        return try {
            // Only the database row is removed here; the cached copy in filesDir is not deleted.
            fileDao.deleteById(id)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun cleanup(): Result<Unit> {
        return withContext(Dispatchers.IO) {
            val allFiles = try {
                fileDao.getAllFiles().first()
            } catch (e: Exception) {
                // if the query fails, the database entries are still cleared
                emptyList<File>()
            }

            try {
                var anyFailed = false

                // Delete cached downloaded files belonging to this app
                val filesDir = context.filesDir
                // The trailing slash stops a sibling directory such as ".../files2/x" from
                // matching a filesDir path ending in ".../files".
                val filesDirPath = filesDir.absolutePath.trimEnd('/') + "/"

                allFiles.forEach { file ->
                    val url = file.url
                    if (url.startsWith("file://")) {
                        // Convert file URI to filesystem path and only delete if under our filesDir
                        val path = url.removePrefix("file://")
                        if (path.startsWith(filesDirPath)) {
                            val f = java.io.File(path)
                            if (f.exists()) {
                                val deleted = try {
                                    f.delete()
                                } catch (e: Exception) {
                                    false
                                }
                                // A false return counts as a failure only if the file still
                                // exists, so a file that is already gone is not reported.
                                if (!deleted && f.exists()) {
                                    anyFailed = true
                                }
                            }
                        }
                    }
                }

                // Finally, ask DAO to clear database entries
                fileDao.clearAll()

                // clearAll has already run by this point, so this failure still means the database
                // entries were cleared.
                if (anyFailed) Result.failure(Exception("Some files failed to delete")) else Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
