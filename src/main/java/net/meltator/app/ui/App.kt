/*
 * Builds the app's root composable: it gets a Hilt-provided State view model, creates a nav
 * controller and a session, and hands both to the navigation host through composition locals.
 * Login status and pending update info are collected from the view model as Compose state, which
 * drives a user-info refresh and an update dialog.
 */
package net.meltator.app.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.delay
import net.meltator.app.R
import net.meltator.app.core.Session
import net.meltator.app.core.LocalSession
import net.meltator.app.navigation.NavigationHost
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.theme.MeltatorTheme

@Composable
fun App(modifier: Modifier = Modifier) {
    val state: State = hiltViewModel()
    val controller = rememberNavController()
    val context = LocalContext.current
    // remember keeps one Session across recompositions, and it is built from the application
    // context rather than the activity context.
    val session = remember { Session(context.applicationContext) }

    // Starting from false means the refresh effect does nothing until the flow reports a login.
    val isLoggedIn by state.isLoggedIn.collectAsState(initial = false)

    // Refresh user info whenever the user is logged in
    LaunchedEffect(isLoggedIn) {
        // The effect restarts whenever isLoggedIn changes, so a logout cancels a running refresh
        // and a later login starts a new one.
        if (isLoggedIn) {
            state.refreshUserInfo()
        }
    }

    // Check for updates shortly after launch
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time App enters composition, and leaving composition
        // before the delay ends cancels the check.
        delay(3000) // Wait 3 seconds after app launch
        state.checkForUpdates()
    }

    MeltatorTheme {
        CompositionLocalProvider(
            LocalController provides controller,
            LocalSession provides session,
        ) {
            NavigationHost(controller)

            val updateInfo by state.updateAvailable.collectAsState(initial = null)
            // The dialog shows only while updateAvailable holds a non-null value. Back press and
            // the Later button both call dismissUpdateDialog, and taps outside the dialog are
            // ignored.
            updateInfo?.let { info ->
                AlertDialog(
                    properties = DialogProperties(
                        dismissOnBackPress = true,
                        dismissOnClickOutside = false,
                    ),
                    onDismissRequest = { state.dismissUpdateDialog() },
                    confirmButton = {
                        TextButton(onClick = { state.downloadUpdate(info) }) {
                            Text("Download update")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { state.dismissUpdateDialog() }) {
                            Text("Later")
                        }
                    },
                    title = { Text("Update available") },
                    text = { Text(stringResource(R.string.update_available_message, info.version)) },
                )
            }
        }
    }
}
