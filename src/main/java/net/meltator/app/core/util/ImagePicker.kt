/*
 * Turns a picked image Uri into a WebP copy owned by the app. The source stream is decoded to a
 * bitmap on the IO dispatcher, re-encoded at quality 90 and written under a random UUID name in
 * filesDir. Failures come back as Result.failure instead of being thrown.
 */
package net.meltator.app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImagePicker @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Decodes the image at uri and writes it as WebP to a uniquely named file in filesDir.
     */
    suspend fun saveAsWebpToAppFiles(uri: Uri): Result<File> = withContext(Dispatchers.IO) {
        try {
            // A null stream from the resolver and a stream that BitmapFactory cannot decode both
            // end here as a failure; use closes the stream in either case.
            val bitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it)
            } ?: return@withContext Result.failure(Exception("Image decode failed"))

            // WEBP_LOSSY exists from API 30; earlier versions only have the deprecated WEBP.
            val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                @Suppress("DEPRECATION")
                Bitmap.CompressFormat.WEBP
            }

            val file = File(context.filesDir, "${UUID.randomUUID()}.webp")
            val success = FileOutputStream(file).use { bitmap.compress(format, 90, it) }
            // compress returns false when it could not write the image, so the partly written file
            // is deleted rather than left as a broken WebP.
            if (!success) {
                file.delete()
                return@withContext Result.failure(Exception("Failed to compress image to WebP"))
            }
            Result.success(file)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
