package net.meltator.app.core.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import java.io.File

class CameraUtil @Inject constructor(@ApplicationContext private val context: Context) {
    private var currentPhotoUri: Uri? = null

    /**
     * Creates an empty file under filesDir/camera for the camera to write into and returns its
     * content Uri, which is kept as the current photo.
     */
    fun createImageUri(): Uri {
        val dir = File(context.filesDir, "camera").apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        file.createNewFile()
        val uri = FileProvider.getUriForFile(context, "net.meltator.app.fileprovider", file)
        currentPhotoUri = uri
        return uri
    }

    fun clearCurrentPhotoUri() {
        currentPhotoUri = null
    }
}
