/*
 * Shows the storage permission text as a snackbar, suspending until it is dismissed.
 */
package net.meltator.app.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showStoragePermissionMessage(snackbarHostState: SnackbarHostState, storagePermissionMessage: String) {
    snackbarHostState.showSnackbar(storagePermissionMessage)
}
