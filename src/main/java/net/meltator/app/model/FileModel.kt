/*
 * Drives a file list screen. A Load event fetches every file from the repository into FileState,
 * and a Cleanup event runs a repository cleanup in viewModelScope, reports the outcome as an
 * effect, clears the flag and emits Load.
 */
package net.meltator.app.model

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.repository.FileRepository

@HiltViewModel
class FileModel @Inject constructor(private val fileRepository: FileRepository) :
    BaseModel<FileState, FileEvent, FileEffect>() {
    override fun initialState(): FileState = FileState()

    override suspend fun eventHandler(event: FileEvent) {
        when (event) {
            is FileEvent.Load -> {
                update { it.copy(isLoading = true) }
                val all = fileRepository.getAll()
                // A failed fetch falls back to an empty list, and isLoading is still reset below.
                val files = all.getOrDefault(emptyList())
                update {
                    it.copy(
                        files = files,
                        isLoading = false
                    )
                }
            }
            is FileEvent.Cleanup -> {
                // Cleanup is ignored while isCleaning is set.
                if (!state.value.isCleaning) {
                    cleanupFiles()
                }
            }
        }
    }

    private suspend fun cleanupFiles() {
        // The work is tied to the model's lifetime, not to the caller of eventHandler.
        viewModelScope.launch {
            update { it.copy(isCleaning = true) }
            val result = fileRepository.cleanup()
            if (result.isSuccess) {
                send(FileEffect.Cleared)
            } else if (result.isFailure) {
                send(FileEffect.Message("Failed to delete file"))
            }
            // isCleaning is cleared after either outcome, before Load is emitted.
            update { it.copy(isCleaning = false) }
            emit(FileEvent.Load)
        }
    }
}
