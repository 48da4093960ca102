/*
 * Shows the app's files as a four-column staggered grid of images, opens the editor for a tapped
 * item, and offers a cleanup action behind a confirmation dialog. FileScreen gets FileModel
 * through Hilt, collects its state for the grid, and sends it FileEvent values: Load once, shortly
 * after entering composition, and Cleanup when the dialog is confirmed. One-off FileEffect values
 * come back through the model's effect stream and are shown as messages. PhotosList and PhotoCard
 * only render the files and forward taps; they hold no state of their own.
 */
package net.meltator.app.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import net.meltator.app.R
import net.meltator.app.core.entity.File
import net.meltator.app.model.FileEffect
import net.meltator.app.model.FileEvent
import net.meltator.app.model.FileModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen
import net.meltator.app.utils.showMessage

/**
 * Navigates to the Screen.FILES route; navOptions defaults to null, so default navigation behavior
 * applies unless a caller passes options.
 */
fun NavController.toFile(navOptions: NavOptions? = null) =
    navigate(Screen.FILES, navOptions)

@Composable
fun FileScreen() {
    val viewModel: FileModel = hiltViewModel()
    val state = viewModel.state.collectAsState()
    val navController = LocalController.current
    // Whether the overflow menu is open; the more button toggles it, and dismissing the menu or
    // choosing Cleanup closes it.
    var dropMenu by remember { mutableStateOf(false) }
    val scrollState = rememberLazyStaggeredGridState()
    val context = LocalContext.current
    // Whether the cleanup confirmation dialog is shown; only the menu item sets it, and either
    // dialog button or a dismissal clears it.
    var alert by remember { mutableStateOf(false) }
    // Resolved here during composition because stringResource is composable and cannot be called
    // inside the effect collector below.
    val cleaned = stringResource(R.string.cleaned)

    // Keyed on Unit, so this runs once per entry into composition and waits 300 ms before asking
    // for a load; if the screen leaves composition during the wait, the coroutine is cancelled and
    // no Load is sent.
    LaunchedEffect(Unit) {
        delay(300)
        viewModel.emit(FileEvent.Load)
    }

    // Collects effects for as long as the screen is composed, restarting only if the model exposes
    // a different effect object; Cleared shows the localized text captured above, while Message
    // shows the model's own text.
    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect {
            when (it) {
                is FileEffect.Cleared -> {
                    context.showMessage(cleaned)
                }
                is FileEffect.Message -> context.showMessage(it.msg)
            }
        }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "Collage Photo") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back_rounded),
                            contentDescription = "Back"
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { dropMenu = !dropMenu }) {
                        Icon(
                            painterResource(R.drawable.ic_more),
                            "More",
                            modifier = Modifier
                                .size(32.dp)
                                .padding(4.dp)
                        )

                        // Declaring the menu inside the button's content anchors it to that
                        // button, with an 8 dp downward offset.
                        DropdownMenu(
                            expanded = dropMenu,
                            onDismissRequest = { dropMenu = false },
                            offset = DpOffset(0.dp, 8.dp)
                        ) {
                            // Choosing Cleanup does not clean anything directly: it closes the
                            // menu and opens the confirmation dialog, so the model receives
                            // Cleanup only after the user confirms.
                            DropdownMenuItem(
                                text = { Text(text = "Cleanup") },
                                onClick = {
                                    dropMenu = false
                                    alert = true
                                })
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        Surface(Modifier.fillMaxSize().padding(paddingValues)) {
            Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)) {
                // Reading state.value here makes the grid recompose whenever the model publishes a
                // new file list; tapping a card navigates to the editor with that file's id.
                PhotosList(
                    data = state.value.files,
                    scrollState,
                    onClick = { navController.toEditor(it.id) }
                )
            }
        }

        if (alert) {
            // Confirm closes the dialog before emitting Cleanup, while back press, tapping outside
            // and Cancel all close it without emitting anything.
            AlertDialog(
                onDismissRequest = { alert = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            alert = false
                            viewModel.emit(FileEvent.Cleanup)
                        }
                    ) {
                        Text("Cleanup")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {alert = false}
                    ) {
                        Text("Cancel")
                    }
                },
                title = { Text("Cleanup") },
                text = { Text(text = "All your assets from the app and cached folder will be deleted.") },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            )
        }
    }
}

@Composable
fun PhotoCard(item: File, onClick: (File) -> Unit = {}) {
    // Each card adds 6 dp of padding on every side on top of the column's 8 dp horizontal padding,
    // and a tap passes the card's own item back to onClick.
    Card(
        modifier = Modifier
            .padding(6.dp)
            .clickable { onClick(item) },
        shape = RoundedCornerShape(size = 8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // Loads the image from item.url asynchronously; with a null description, accessibility
        // services do not announce it.
        AsyncImage(model = item.url, contentDescription = null)
    }
}

@Composable
fun PhotosList(
    data: List<File>,
    scrollState: LazyStaggeredGridState,
    onClick: (File) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Always uses four fixed columns whatever the width; each cell takes its height from its
    // content, which produces the staggered layout.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(4),
        modifier = modifier
            .fillMaxSize(),
        state = scrollState
    ) {
        // No key is passed, so items are identified by their position; an empty list renders an
        // empty grid.
        items(data) { item ->
            PhotoCard(item, onClick = { onClick(item) })
        }
    }
}
