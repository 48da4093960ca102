/*
 * Copies an image, local or remote, into the Define.NAME folder under Pictures and returns its
 * gallery Uri. saveImageToGallery reads the bytes, takes a MIME type from the extension and builds
 * a timestamped name. From Android 10 it writes through a pending MediaStore entry; on older
 * versions it writes the file directly and then registers its path. All work runs on the IO
 * dispatcher and errors return as Result.failure.
 */
package net.meltator.app.core.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.meltator.app.Define

class ImageSaver @Inject constructor(
    @ApplicationContext private val context: Context,
    private val imageLoader: ImageLoader
) {

    /**
     * Copies the image at url (a file:// url, a plain path or an http(s) url) into Pictures/Meltator
     * and returns its MediaStore Uri.
     */
    suspend fun saveImageToGallery(url: String): Result<Uri> = withContext(Dispatchers.IO) {
        try {
            val (bytes, extension) = if (url.startsWith("http://") || url.startsWith("https://")) {
                loadRemote(url) to "png"
            } else {
                val file = File(url.removePrefix("file://"))
                // Local files keep their bytes and extension; a file with no extension, such as
                // /x/photo, is treated as jpg.
                file.readBytes() to file.extension.ifEmpty { "jpg" }
            }
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
                ?: "image/jpeg"
            // The millisecond timestamp keeps repeated saves apart, giving names like
            // Define.NAME_<millis>.png.
            val name = "${Define.NAME}_${System.currentTimeMillis()}.$extension"

            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertPending(bytes, name, mimeType)
            } else {
                insertLegacy(bytes, name, mimeType)
            }
            Result.success(uri)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun loadRemote(url: String): ByteArray {
        // allowHardware(false) keeps the decoded image in a software bitmap, so its pixels can be
        // read back by compress.
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .build()
        val result = imageLoader.execute(request)
        if (result !is SuccessResult) {
            throw Exception("Failed to load image: $url")
        }
        return ByteArrayOutputStream().use { stream ->
            result.image.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.toByteArray()
        }
    }

    private fun insertPending(bytes: ByteArray, name: String, mimeType: String): Uri {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/${Define.NAME}")
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // insert returns null when the provider refuses the row; no bytes have been written at
        // that point.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw Exception("Failed to create MediaStore entry")
        try {
            resolver.openOutputStream(uri)?.use { it.write(bytes) }
                ?: throw Exception("Failed to open output stream")
            // Clearing IS_PENDING makes the image visible to other apps.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        } catch (e: Exception) {
            // Any failure while writing or publishing deletes the half-made entry so no empty
            // pending item remains, then rethrows into the caller's Result.
            resolver.delete(uri, null, null)
            throw e
        }
        return uri
    }

    @Suppress("DEPRECATION")
    private fun insertLegacy(bytes: ByteArray, name: String, mimeType: String): Uri {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            Define.NAME
        ).apply { mkdirs() }
        val file = File(dir, name)
        file.writeBytes(bytes)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.DATA, file.absolutePath)
        }
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: Uri.fromFile(file)
    }
}
