/*
 * Holds the state of a screen that turns a chosen file plus a text prompt into a new result file.
 * eventHandler routes each EditorEvent to a handler. Each handler changes state through update
 * with copy, or reports an outcome through send as an EditorEffect. Submit creates a task from the
 * prompt and currentFile, polls it until it finishes, then stores the result file and makes it
 * current. Saving to the gallery and retrying a download both act on whatever currentFile holds at
 * that moment.
 */
package net.meltator.app.model

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import net.meltator.app.core.Error
import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Task
import net.meltator.app.core.entity.TaskStatus
import net.meltator.app.core.repository.FileRepository
import net.meltator.app.core.repository.PromptRepository
import net.meltator.app.core.repository.TaskRepository
import net.meltator.app.core.util.ImageSaver

@HiltViewModel
class EditorModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val fileRepository: FileRepository,
    private val promptRepository: PromptRepository,
    private val imageSaver: ImageSaver
) : BaseModel<EditorState, EditorEvent, EditorEffect>() {

    /**
     * The prompt list starts empty and is filled only when a LoadPrompts event succeeds.
     */
    override fun initialState(): EditorState = EditorState(prompts = emptyList())

    /**
     * Most branches launch work in viewModelScope and return at once. Open runs inline, so the
     * caller waits for the repository lookup to finish.
     */
    override suspend fun eventHandler(event: EditorEvent) {
        when (event) {
            is EditorEvent.Load -> load(event.id)
            is EditorEvent.Open -> openFile(event.fileId)
            is EditorEvent.PromptChanged -> update { it.copy(prompt = event.text) }
            // The check uses the trimmed text, so a prompt of only spaces does nothing, but the
            // untrimmed prompt is what gets sent to the task.
            EditorEvent.Submit -> if (state.value.prompt.trim().isNotEmpty()) submitHandler()
            // isSaving is cleared after every save attempt. With no currentFile the flag only
            // toggles and no effect is sent.
            EditorEvent.Save -> {
                viewModelScope.launch {
                    update { it.copy(isSaving = true) }
                    val currentFile = state.value.currentFile
                    if (currentFile != null) {
                        val result = imageSaver.saveImageToGallery(currentFile.url)
                        when {
                            result.isSuccess -> send(EditorEffect.SaveSuccess)
                            else -> send(EditorEffect.SaveError)
                        }
                    }
                    update { it.copy(isSaving = false) }
                }
            }

            EditorEvent.LoadPrompts -> loadPrompts()
            EditorEvent.RetryDownload -> retryDownload()
        }
    }

    private fun load(id: String) {
        viewModelScope.launch {
            // Only files already in recentFiles can be selected; an unknown id changes nothing.
            val found = state.value.recentFiles.find { it.id == id }
            if (found != null) {
                update { it.copy(currentFile = found) }
            }
        }
    }

    private suspend fun openFile(fileId: String) {
        // An id already in recentFiles is ignored here and currentFile is not switched. Load
        // selects such a file.
        val alreadyOpen = state.value.recentFiles.any { it.id == fileId }
        if (alreadyOpen) return

        val result = fileRepository.getFileById(fileId)
        val file = result.getOrNull()
        // A failed lookup and a lookup that succeeds with null both end here, with OpenError.
        if (file == null) {
            send(EditorEffect.OpenError)
            return
        }

        // New files are appended, so recentFiles keeps the order in which files arrived.
        val recent = state.value.recentFiles + file
        update { s -> s.copy(currentFile = file, recentFiles = recent) }
    }

    private fun loadPrompts() {
        viewModelScope.launch {
            val result = promptRepository.getAll()
            // A failed prompt fetch leaves the current list unchanged and sends no effect.
            result.getOrNull()?.let { prompts ->
                update { it.copy(prompts = prompts) }
            }
        }
    }

    private fun submitHandler() {
        viewModelScope.launch {
            // Without a current file nothing happens; isPending is never set.
            if (state.value.currentFile == null) return@launch
            update { it.copy(isPending = true) }

            val createTaskResult = taskRepository.create(state.value.prompt, state.value.currentFile!!)
            if (createTaskResult.isFailure) {
                update { it.copy(isPending = false) }
                val e = createTaskResult.exceptionOrNull()
                if (e is Error) {
                    // Known server codes map to dedicated effects; any other code passes the
                    // error's own message through.
                    when (e.code) {
                        "insufficient_balance" -> send(EditorEffect.InsufficientBalance)
                        "service_unavailable" -> send(EditorEffect.ServiceUnavailable)
                        "too_many_requests" -> send(EditorEffect.TooManyRequests)
                        "unauthorized" -> send(EditorEffect.SessionExpired)
                        "payload_too_large" -> send(EditorEffect.FileTooLarge)
                        else -> send(EditorEffect.Message(e.message))
                    }
                } else {
                    // Failures that are not the app's Error type get a generic effect.
                    send(EditorEffect.OperationFailed)
                }
                return@launch
            }

            // A success that carries no task clears isPending quietly.
            val task = createTaskResult.getOrNull() ?: run {
                update { it.copy(isPending = false) }
                return@launch
            }

            // Poll until the task leaves the pending state; failed or empty polls are retried after a pause
            var taskResult: Task? = null
            // Only a non-pending status or an unauthorized poll error ends this loop. Pending tasks,
            // other poll failures and empty results are polled again after 5 s, indefinitely.
            while (taskResult == null) {
                val pollResult = taskRepository.polling(task.id)

                if (pollResult.isFailure) {
                    val errorEx = pollResult.exceptionOrNull()
                    if (errorEx is Error && errorEx.code == "unauthorized") {
                        update { it.copy(isPending = false) }
                        send(EditorEffect.SessionExpired)
                        return@launch
                    }
                    delay(5000)
                    continue
                }

                val polledTask = pollResult.getOrNull()

                if (polledTask == null) {
                    delay(5000)
                    continue
                }

                if (polledTask.status != TaskStatus.Pending) {
                    val url = polledTask.result
                    // A finished task only counts as done with a result URL. Any other non-pending
                    // outcome reports OperationFailed and clears isPending.
                    if (polledTask.status == TaskStatus.Done && url != null) {
                        taskResult = polledTask
                    } else {
                        send(EditorEffect.OperationFailed)
                        update { it.copy(isPending = false) }
                        return@launch
                    }
                } else {
                    delay(5000)
                }
            }

            // The non-null assertion holds because the loop only sets taskResult for a Done task
            // with a result URL.
            val url = taskResult.result!!
            var saved = fileRepository.saveFile(url)
            // If saving fails, the result is still shown, wrapped in a File with a fresh random
            // id, the remote URL and the current time. A later RetryDownload then works on this
            // file.
            var resultFile = saved.getOrElse {
                send(EditorEffect.DownloadFailed)
                File(UUID.randomUUID().toString(), url, System.currentTimeMillis())
            }

            val recent = state.value.recentFiles + resultFile
            // The result joins recentFiles and becomes currentFile before isPending is cleared in
            // a second update.
            update { s -> s.copy(currentFile = resultFile, recentFiles = recent) }
            update { it.copy(isPending = false) }
        }
    }

    private fun retryDownload() {
        viewModelScope.launch {
            // With no current file, isPending is never raised.
            val currentFile = state.value.currentFile ?: return@launch

            update { it.copy(isPending = true) }

            val result = fileRepository.downloadFile(currentFile)

            if (result.isSuccess) {
                // Success implies a value here. Only the entry with the same id is replaced, so if
                // no entry matches, recentFiles stays as it was while currentFile still changes.
                val updatedFile = result.getOrNull()!!
                val updatedRecent = state.value.recentFiles.map { file ->
                    if (file.id == updatedFile.id) updatedFile else file
                }
                update { s -> s.copy(currentFile = updatedFile, recentFiles = updatedRecent) }
            } else {
                send(EditorEffect.DownloadFailed)
            }

            // Reached on both success and failure, so the pending flag never stays set after a
            // retry.
            update { it.copy(isPending = false) }
        }
    }
}
