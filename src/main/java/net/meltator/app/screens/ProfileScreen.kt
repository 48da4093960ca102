/*
 * Renders the profile screen with Compose: a top bar with a back button and an overflow menu, a
 * pull-to-refresh list of account rows, and logout and about dialogs. Screen data comes from a
 * Hilt-provided ProfileModel through its state flow, and user actions go back to it as
 * ProfileEvent values through emit. One-off ProfileEffect values are collected and handed to
 * ProfileEffectCollector together with the nav controller and context. Menu and dialog visibility
 * live in remembered local state, not in the model, so they are lost when the composable leaves
 * composition.
 */
package net.meltator.app.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import kotlinx.coroutines.delay
import net.meltator.app.R
import net.meltator.app.core.entity.SubscribeLevel
import net.meltator.app.model.ProfileEffect
import net.meltator.app.model.ProfileEvent
import net.meltator.app.model.ProfileModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen
import net.meltator.app.utils.formatNumberWithComma

/**
 * Navigates to the Screen.PROFILE route; navOptions defaults to null, so callers that pass nothing
 * get the controller's default navigation behaviour.
 */
fun NavController.toProfile(navOptions: NavOptions? = null) = navigate(route = Screen.PROFILE, navOptions = navOptions)

@Composable
fun ProfileScreen() {
    // The same controller is used by the back button, every clickable row and the effect
    // collector, so they all act on one back stack.
    val controller = LocalController.current
    // hiltViewModel ties the model to the current ViewModelStoreOwner, so the same instance
    // survives recomposition and is returned to any other caller under that owner.
    val model = hiltViewModel<ProfileModel>()
    // Collection pauses while the lifecycle is below STARTED, and reading the delegated state
    // makes this composable recompose on each new value.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, so this runs once each time the screen enters composition. If the screen
    // leaves within the 300 ms delay, the coroutine is cancelled and Load is never emitted;
    // entering again emits Load again.
    LaunchedEffect(Unit) {
        delay(300)
        model.emit(ProfileEvent.Load)
    }
    // Set by the overflow menu item and cleared by either button of LogoutDialog.
    var showLogout by remember {
        mutableStateOf(false)
    }
    // Set by the About row and cleared by both callbacks of AboutDialog.
    var showAbout by remember {
        mutableStateOf(false)
    }
    // The more button flips this value, so a second tap closes the menu instead of reopening it.
    var showMenu by remember { mutableStateOf(false) }
    // This one state object is shared by the refresh box and its custom indicator, so the drag
    // progress and the spinner stay in step.
    val pullRefreshState = rememberPullToRefreshState()
    // Keyed on the flow instance, so collection restarts only if model.effect returns a different
    // flow. collect suspends for as long as the screen is composed and is cancelled when it
    // leaves.
    LaunchedEffect(model.effect) {
        model.effect.collect(ProfileEffectCollector(controller, context))
    }
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(), topBar = {
            CenterAlignedTopAppBar(title = {
                Text(
                    text = stringResource(id = R.string.profile), maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }, navigationIcon = {
                IconButton(onClick = {
                    controller.popBackStack()
                }) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_back), contentDescription = "Back"
                    )
                }
            }, actions = {
                IconButton(
                    onClick = {
                        showMenu = !showMenu
                    }) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_more), contentDescription = "More", modifier = Modifier
                            .size(32.dp)
                            .padding(4.dp)
                    )
                    // Placing the menu inside the IconButton content anchors it to that button,
                    // and the offset pushes it 8 dp below the anchor.
                    DropdownMenu(expanded = showMenu, onDismissRequest = {
                        showMenu = false
                    }, offset = DpOffset(0.dp, 8.dp)) {
                        // Closes the menu before opening the confirmation dialog, so the two are
                        // never shown at the same time.
                        DropdownMenuItem(text = { Text(text = stringResource(R.string.logout)) }, onClick = {
                            showMenu = false
                            showLogout = true
                        })
                    }
                }
            })
        }) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The spinner stays visible until the model clears isRefreshing. onRefresh only emits
            // Refresh, so stopping the spinner depends entirely on the model's state.
            PullToRefreshBox(isRefreshing = state.isRefreshing, onRefresh = {
                model.emit(ProfileEvent.Refresh)
            }, state = pullRefreshState, indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullRefreshState, isRefreshing = state.isRefreshing, modifier = Modifier.align(
                        Alignment.TopCenter
                    ), containerColor = MaterialTheme.colorScheme.primaryContainer, color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }) {
                // The rows get 16 dp side padding and 8 dp between items.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        Row(
                            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(
                                vertical = 4.dp
                            )
                        ) {
                            Box(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.secondaryContainer), contentAlignment = Alignment.TopStart
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_user), contentDescription = "Email", modifier = Modifier
                                        .size(48.dp)
                                        .padding(6.dp)
                                )
                            }
                            // Shows "Loading" for as long as state.user is null.
                            Text(
                                text = state.user?.email ?: "Loading", style = MaterialTheme.typography.headlineSmall, overflow = TextOverflow.Ellipsis, maxLines = 1
                            )
                        }
                    }
                    item {
                        // clickable comes before padding, so the 8 dp padding is part of the touch
                        // target.
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier
                            .clickable {
                                controller.toPayment()
                            }
                            .padding(8.dp)) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_coins), contentDescription = "Credits"
                            )
                            // Falls back to 0 while the user is null, so the row shows a number
                            // before loading finishes.
                            Text(text = formatNumberWithComma(state.user?.credits ?: 0))
                            // The weighted Spacer pushes the forward arrow to the far end, and a
                            // weighted child also makes the Row fill the available width.
                            Spacer(Modifier.weight(1f))
                            Icon(
                                painter = painterResource(id = R.drawable.ic_forward), contentDescription = "Credits", tint = MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                    item {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier
                            .clickable {
                                controller.toSubscribe()
                            }
                            .padding(8.dp)) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_subscribe), contentDescription = "Subscribe"
                            )
                            Text(text = stringResource(id = R.string.subscribe))
                            Spacer(Modifier.weight(1f))
                            // The label appears only when subLevel equals Free. A null user, which
                            // is the case before loading, or any other level shows no label.
                            if (state.user?.subLevel == SubscribeLevel.Free) {
                                Text(text = "No subscribe", color = MaterialTheme.colorScheme.secondary)
                            }
                            Icon(
                                painter = painterResource(id = R.drawable.ic_forward), contentDescription = "More", tint = MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                    item {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier
                            .clickable {
                                controller.toBilling()
                            }
                            .padding(8.dp)) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_receipt), contentDescription = "Billing"
                            )
                            Text(text = stringResource(id = R.string.billing))
                            Spacer(Modifier.weight(1f))
                            Icon(
                                painter = painterResource(id = R.drawable.ic_forward), contentDescription = "Credits", tint = MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                    item {
                        // This row has no weighted Spacer, so fillMaxWidth is needed to make the
                        // whole line clickable like the other rows.
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                showAbout = true
                            }
                            .padding(8.dp)) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_info), contentDescription = "About"
                            )
                            Text(text = stringResource(id = R.string.about))
                        }
                    }
                }
                // AlertDialog draws in its own window, so placing the dialogs inside the refresh
                // box does not change the list layout.
                if (showLogout) {
                    // Hides the dialog first and then emits Logout, so the confirmation does not
                    // stay on screen while the model handles the event.
                    LogoutDialog(onConfirm = {
                        showLogout = false
                        model.emit(ProfileEvent.Logout)
                    }, onCancel = {
                        showLogout = false
                    })
                }
                if (showAbout) {
                    AboutDialog(onConfirm = {
                        showAbout = false
                    }, onDismiss = {
                        showAbout = false
                    })
                }
            }
        }
    }
}

/**
 * Stateless confirmation dialog whose visibility is owned by the caller. Back press, a tap outside
 * and the Cancel button all call onCancel, and only the Logout button calls onConfirm.
 */
@Composable
fun LogoutDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(onDismissRequest = onCancel, confirmButton = {
        TextButton(onClick = onConfirm) {
            Text("Logout")
        }
    }, dismissButton = {
        TextButton(onClick = onCancel) {
            Text("Cancel")
        }
    }, title = {
        Text(text = stringResource(R.string.logout))
    }, text = {
        Text(text = stringResource(R.string.logout_message))
    }, properties = DialogProperties(
        dismissOnBackPress = true, dismissOnClickOutside = true
    ))
}

/**
 * Single-button info dialog. Back-press dismissal comes from the DialogProperties default, and
 * outside taps are enabled explicitly. Both go to onDismiss, and OK goes to onConfirm.
 * ProfileScreen passes callbacks that both just hide the dialog.
 */
@Composable
fun AboutDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(onDismissRequest = onDismiss, confirmButton = {
        TextButton(onClick = onConfirm) {
            Text("OK")
        }
    }, title = {
        Text(text = stringResource(R.string.about))
    }, text = {
        Text(text = stringResource(R.string.aboutMessage))
    }, properties = DialogProperties(
        dismissOnClickOutside = true
    ))
}
