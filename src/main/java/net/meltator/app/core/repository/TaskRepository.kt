/*
 * Wraps TaskService calls that create and poll tasks, and holds a private helper that reads a
 * local image file, re-encodes it as WebP and returns it as Base64 text. Create turns a thrown
 * exception into a failure Result, while polling passes the service result through unchanged.
 */
package net.meltator.app.core.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import jakarta.inject.Inject
import jakarta.inject.Singleton
import java.io.ByteArrayOutputStream
import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Task
import net.meltator.app.core.service.TaskService

@Singleton
class TaskRepository @Inject constructor(
    private val service: TaskService
) {

    /**
     * 建立任務
     */
    suspend fun create(prompt: String, file: File): Result<Task> = try {
        // The service already returns a Result; the catch only covers exceptions it throws.
        service.create(prompt, file)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * 輪詢任務狀態
     */
    suspend fun polling(id: String): Result<Task> {
        // There is no catch here, so an exception from the service reaches the caller.
        return service.polling(id)
    }

    /**
     * 將 [File] 轉換成 WebP 格式並回傳 base64 字串。
     */
    private fun convertImageToWebpBase64(file: File): Result<String> {
        return try {
            // file.url 可能帶有 file:// 前綴，先取得純路徑給 BitmapFactory
            val path = if (file.url.startsWith("file://")) {
                file.url.substringAfter("file://")
            } else {
                file.url
            }

            // decodeFile returns null when the file is missing or can't be decoded, and the throw
            // turns that into a failure.
            val bitmap = BitmapFactory.decodeFile(path)
                ?: throw IllegalArgumentException("Unable to decode image: $path")

            // API 30 and above use WEBP_LOSSY, while older versions fall back to the deprecated
            // WEBP constant.
            val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                @Suppress("DEPRECATION")
                Bitmap.CompressFormat.WEBP
            }

            // Quality 90 is passed to compress, and a false return is thrown and caught below.
            val webpBytes = ByteArrayOutputStream().use { stream ->
                val success = bitmap.compress(format, 90, stream)
                if (!success) {
                    throw IllegalStateException("Failed to compress image to WebP")
                }
                stream.toByteArray()
            }

            // NO_WRAP keeps the Base64 text on one line without line breaks.
            Result.success(Base64.encodeToString(webpBytes, Base64.NO_WRAP))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
