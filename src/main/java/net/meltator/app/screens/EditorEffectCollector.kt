/*
 * Turns each editor effect from a flow into UI feedback. Seven effects show a snackbar with a
 * preset or supplied text, three only set a flag to true, and session expiry shows its text and
 * then goes to login. Collection suspends while a snackbar is shown, so later effects wait until
 * it is dismissed or times out.
 */
package net.meltator.app.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import kotlinx.coroutines.flow.FlowCollector

import net.meltator.app.model.EditorEffect

internal class EditorEffectCollector(
    private val snackbarHostState: SnackbarHostState,
    private val fileOpenFailureMessage: String,
    private val savedSuccessfullyMessage: String,
    private val unableSavePhotoMessage: String,
    private val fileTooLargeMessage: String,
    private val serviceUnavailableMessage: String,
    private val tooManyRequestsMessage: String,
    private val sessionExpiredMessage: String,
    private val navController: NavHostController,
    private val insufficientBalance: MutableState<Boolean>,
    private val downloadFailed: MutableState<Boolean>,
    private val showOperationFailed: MutableState<Boolean>
) : FlowCollector<EditorEffect> {
    override suspend fun emit(effect: EditorEffect) {
        // Flag cases only ever set true here, so a repeat while that flag is still true changes no
        // state.
        when (effect) {
            is EditorEffect.OpenError -> snackbarHostState.showSnackbar(fileOpenFailureMessage)
            is EditorEffect.SaveSuccess -> snackbarHostState.showSnackbar(savedSuccessfullyMessage)
            is EditorEffect.SaveError -> snackbarHostState.showSnackbar(unableSavePhotoMessage)
            is EditorEffect.Message -> snackbarHostState.showSnackbar(effect.msg)
            is EditorEffect.InsufficientBalance -> insufficientBalance.value = true
            is EditorEffect.FileTooLarge -> snackbarHostState.showSnackbar(fileTooLargeMessage)
            is EditorEffect.ServiceUnavailable -> snackbarHostState.showSnackbar(serviceUnavailableMessage)
            is EditorEffect.TooManyRequests -> snackbarHostState.showSnackbar(tooManyRequestsMessage)
            is EditorEffect.DownloadFailed -> downloadFailed.value = true
            is EditorEffect.OperationFailed -> showOperationFailed.value = true
            is EditorEffect.SessionExpired -> {
                // Navigation waits until this snackbar is dismissed or times out, because
                // showSnackbar suspends until then.
                snackbarHostState.showSnackbar(sessionExpiredMessage)
                navController.toLogin()
            }
        }
    }
}
