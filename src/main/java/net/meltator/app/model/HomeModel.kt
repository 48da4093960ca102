/*
 * Drives a home screen by turning Load and Refresh events into state holding the newest eight
 * files and the samples, and by turning a picked image URI into a stored file id. Each event
 * handler launches its own coroutine in viewModelScope, so eventHandler returns before any data
 * arrives. Refresh reloads state only when the sample refresh reports true, and prompts are
 * refreshed afterward in either case.
 */
package net.meltator.app.model

import android.net.Uri
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.Session
import net.meltator.app.core.repository.FileRepository
import net.meltator.app.core.repository.PromptRepository
import net.meltator.app.core.repository.SampleRepository
import net.meltator.app.core.util.CameraUtil
import net.meltator.app.core.util.ImagePicker

@HiltViewModel
class HomeModel @Inject constructor(
    session: Session,

    private val fileRepository: FileRepository,
    private val sampleRepository: SampleRepository,
    private val promptRepository: PromptRepository,

    val cameraUtil: CameraUtil,
    val imagePicker: ImagePicker
) : BaseModel<HomeState, HomeEvent, HomeEffect>() {
    override fun initialState() = HomeState(emptyList(), emptyList())
    val isLoggedIn = session.logged

    override suspend fun eventHandler(event: HomeEvent) {
        when (event) {
            is HomeEvent.Load -> load()
            is HomeEvent.Refresh -> refresh()
        }
    }

    private suspend fun load() {
        viewModelScope.launch {
            // Files and then samples are fetched in sequence, and a failed call leaves its list
            // unchanged, so one failure does not clear the other list.
            fileRepository.getLatest(8)
                .onSuccess {
                    update { s -> s.copy(files = it) }
                }
            sampleRepository.getAll()
                .getOrNull()?.let {
                    update { s -> s.copy(samples = it) }
                }
        }
    }

    private suspend fun refresh() {
        viewModelScope.launch {
            // A failed refresh counts as false. load() starts a separate coroutine, so the prompt
            // refresh below does not wait for it.
            val more = sampleRepository.refresh().getOrDefault(false)
            if (more) {
                load()
            }
            promptRepository.refresh()
        }
    }

    suspend fun processSelectedImage(uri: Uri): String? {
        return try {
            val saved = imagePicker.saveAsWebpToAppFiles(uri)
            val file = saved.getOrNull()
                ?: throw saved.exceptionOrNull() ?: Exception("Image decode failed")
            fileRepository.saveFile("file://${file.absolutePath}")
                .getOrNull()?.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun handleSelectedImage(
        uri: Uri,
        onSuccess: (String) -> Unit = {},
        onError: (Exception) -> Unit = {}
    ) {
        viewModelScope.launch {
            try {
                // A null id is reported through onError with a generic exception.
                processSelectedImage(uri)?.let {
                    onSuccess(it)
                } ?: onError(Exception("Failed to process image"))
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
