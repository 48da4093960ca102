/*
 * Builds the image editor screen, which opens the file named by the navigation argument and shows
 * it zoomable. It also lets the user pick a recent file, pick or type a prompt and submit it, and
 * save or share the current image. Every user action reaches EditorModel as an EditorEvent through
 * emit. The UI reads model.state and collects model.effect, which flips remembered dialog flags
 * and drives the snackbar. Zoom scale and pan offset are local to this screen and reset on double
 * tap or when the current file id changes. The dialog composables at the end keep no state and
 * report the user's choice only through their callbacks.
 */
package net.meltator.app.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil3.compose.SubcomposeAsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.meltator.app.R
import net.meltator.app.core.entity.File
import net.meltator.app.model.EditorEffect
import net.meltator.app.model.EditorEvent
import net.meltator.app.model.EditorModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen

/**
 * Navigates to the route built from the file argument; launchSingleTop stops a second editor entry
 * from being pushed when the editor is already on top of the back stack.
 */
fun NavController.toEditor(file: String) {
    navigate(Screen.editorWithArgs(file)) {
        launchSingleTop = true
    }
}

/**
 * An empty file argument skips the Open event, so the screen shows only the loading spinner until
 * the model's state holds a current file.
 */
@Composable
fun EditorScreen(
    file: String,
) {
    val controller = LocalController.current
    val model = hiltViewModel<EditorModel>()
    // The state is read as state.value inside lambdas and composables, so each read sees the
    // latest model state and recomposes when it changes.
    val state = model.state.collectAsState()
    val context = LocalContext.current

    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Each flag is a remembered MutableState object, not a plain Boolean, so the same object can
    // be handed to the effect collector below; a write made there opens the matching dialog at the
    // bottom of the Scaffold.
    var insufficientBalance = remember { mutableStateOf(false) }
    var downloadFailed = remember { mutableStateOf(false) }
    var showPromptMenu = remember { mutableStateOf(false) }
    var showMoreMenu = remember { mutableStateOf(false) }
    var showOperationFailed = remember { mutableStateOf(false) }

    // Runs once per distinct file value and is cancelled if the screen leaves composition during
    // the 300 ms wait; Open, when sent, is emitted before LoadPrompts, and prompts are requested
    // even for an empty file.
    LaunchedEffect(file) {
        delay(300)
        if (file.isNotEmpty()) {
            model.emit(EditorEvent.Open(file))
        }
        model.emit(EditorEvent.LoadPrompts)
    }
    val scrollState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // stringResource is composable, so these texts are resolved here during composition; the
    // snackbar calls in callbacks and the effect collector run outside composition and can only
    // use these captured strings.
    val storagePermissionRequired = stringResource(R.string.storage_permission_required)
    val fileCanNotOpen = stringResource(R.string.can_not_open_file)
    val savedSuccessfully = stringResource(R.string.saved_successfully)
    val unableToSavePhoto = stringResource(R.string.unable_to_save_photo)
    val serviceUnavailable = stringResource(R.string.service_unavailable)
    val tooManyRequests = stringResource(R.string.too_many_requests)
    val fileTooLarge = stringResource(R.string.file_too_large)
    val processingFailed = stringResource(R.string.processing_failed)
    val serverError = stringResource(R.string.server_error)
    val sessionExpired = stringResource(R.string.session_expired)

    // Only API 28 and lower take the runtime permission path in handleSaveClick; newer versions
    // emit Save straight away.
    val isAndroid9OrOlder = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P

    // The result arrives after the system permission dialog closes; a grant resumes the save by
    // emitting Save, and a refusal only shows a snackbar, so nothing is saved.
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            model.emit(EditorEvent.Save)
        } else {
            scope.launch {
                snackbarHostState.showSnackbar(storagePermissionRequired)
            }
        }
    }

    // 监听 effect 事件
    LaunchedEffect(model.effect) {
        // Keyed on the effect flow object, so collection starts once and restarts only if the
        // model exposes a different flow; the collector gets the pre-resolved strings, the
        // controller and the three dialog flags it may set.
        model.effect.collect(
            EditorEffectCollector(
                snackbarHostState, fileCanNotOpen, savedSuccessfully, unableToSavePhoto, fileTooLarge,
                serviceUnavailable, tooManyRequests, sessionExpired, controller,
                insufficientBalance, downloadFailed, showOperationFailed
            )
        )
    }


    // Scale 1 with a zero offset is the unzoomed, fitted view; both values feed the graphicsLayer
    // of the main image.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }

    // Local helper so the menu item can share the isSaving guard, which drops a second tap while a
    // save is running, and the permission check; on Android 9 or older, a missing permission
    // defers Save to the launcher callback above.
    fun handleSaveClick() {
        if (state.value.isSaving) return
        
        if (isAndroid9OrOlder) {
            val hasPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            
            if (hasPermission) {
                model.emit(EditorEvent.Save)
            } else {
                storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            model.emit(EditorEvent.Save)
        }
    }

    fun shareImage() {
        val currentFile = state.value.currentFile
        if (currentFile == null) {
            scope.launch {
                snackbarHostState.showSnackbar(fileCanNotOpen)
            }
            return
        }
        
        try {
            val url = currentFile.url
            if (url.startsWith("file://")) {
                val file = java.io.File(url.removePrefix("file://"))
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
                
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)))
            } else {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, url)
                }
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)))
            }
        } catch (e: Exception) {
            scope.launch {
                snackbarHostState.showSnackbar(serverError)
            }
        }
    }

    // Scale is multiplied by each pinch step and clamped to 0.5..3, e.g. 2.5 × 1.5 = 3.75 becomes
    // 3; once scale drops to 1 or below, the offset snaps back to zero, so zooming out recentres
    // the image.
    val transformableState = rememberTransformableState { zoomChange, offsetChange, _ ->
        scale.floatValue = (scale.floatValue * zoomChange).coerceIn(0.5f, 3f)
        // only move when zoomed in, otherwise keep offset zero
        offset.value = if (scale.floatValue <= 1f) {
            Offset.Zero
        } else {
            offset.value + offsetChange
        }
    }

    // Reset zoom and offset when the current file changes
    LaunchedEffect(state.value.currentFile?.id) {
        scale.floatValue = 1f
        offset.value = Offset.Zero
    }

    // The top bar holds back and the save/share menu, the bottom bar holds thumbnails, the prompt
    // toolbar and the input field, and the content area shows the current image or a spinner.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            controller.popBackStack()
                        }
                    ) {
                        Icon(painterResource(R.drawable.ic_back), contentDescription = null)
                    }
                },
                actions = {
                    Box {
                        IconButton(
                            onClick = { showMoreMenu.value = !showMoreMenu.value }
                        ) {
                            Icon(painterResource(R.drawable.ic_more), contentDescription = null)
                        }
                        // Anchored to the enclosing Box, so the menu opens under the more button,
                        // shifted 8 dp down.
                        DropdownMenu(
                            expanded = showMoreMenu.value,
                            onDismissRequest = { showMoreMenu.value = false },
                            offset = DpOffset(0.dp, 8.dp)
                        ) {
                            // Disabled while saving; handleSaveClick still guards isSaving itself
                            // because the state can change between composition and the click.
                            DropdownMenuItem(
                                onClick = {
                                    showMoreMenu.value = false
                                    handleSaveClick()
                                },
                                text = { Text(stringResource(R.string.save)) },
                                enabled = !state.value.isSaving
                            )
                            // The menu is closed before sharing so it does not stay open behind
                            // the system chooser.
                            DropdownMenuItem(
                                onClick = {
                                    showMoreMenu.value = false
                                    shareImage()
                                },
                                text = { Text(stringResource(R.string.share)) }
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0f),
                    scrolledContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0f),
                ),
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // 缩略图展示
                Gallery(state.value.recentFiles, scrollState) {
                    // A thumbnail tap only emits Load with the file id; the main image changes
                    // once the model updates currentFile, which also resets the zoom.
                    model.emit(EditorEvent.Load(it.id))
                }
                // 工具栏：Prompt + Submit
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 只含 prompts 的 Box 作为 DropdownMenu 的定位锚点
                    Box(contentAlignment = Alignment.TopStart) {
                        // clickable comes before padding, so the padded area around the text is
                        // also tappable; each tap toggles the prompt menu.
                        Text(
                            text = "💡" + stringResource(R.string.prompts),
                            modifier = Modifier
                                .clickable { showPromptMenu.value = !showPromptMenu.value }
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clip(RoundedCornerShape(8.dp))
                        )
                        // 提示词下拉菜单
                        DropdownMenu(
                            expanded = showPromptMenu.value,
                            onDismissRequest = { showPromptMenu.value = false },
                            // 宽度约 92%，高度为一半
                            modifier = Modifier
                                .fillMaxWidth(fraction = 0.92f)
                                .fillMaxHeight( .5f ),
                            offset = DpOffset(0.dp, (-8).dp),
                            shape = RoundedCornerShape(15.dp),
                        ) {
                            // Choosing a prompt emits the same PromptChanged event as typing, so
                            // the input field shows it once the model updates state.prompt.
                            state.value.prompts.forEach { item ->
                                DropdownMenuItem(
                                    modifier = Modifier
                                        .height(40.dp),
                                    contentPadding = PaddingValues(
                                        horizontal = 24.dp,
                                        vertical = 4.dp
                                    ),
                                    onClick = { 
                                        showPromptMenu.value = false
                                        model.emit(EditorEvent.PromptChanged(item.prompt))
                                    },
                                    text = { Text(item.prompt) }
                                )
                            }
                        }
                    }
                    // The weighted spacer takes all free width and pushes the send button to the
                    // right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // 右侧：提交按钮
                    TextButton(
                        onClick = {
                            keyboardController?.hide()
                            if (!state.value.isPending) {
                                // The keyboard is hidden on every tap, but Submit is emitted only
                                // when no request is pending, which stops duplicate submissions.
                                model.emit(EditorEvent.Submit)
                            }
                        },
                        shape = CircleShape,
                    ) {
                        Icon(painterResource(R.drawable.ic_send), contentDescription = null)
                    }
                }

                // 输入框：多行，占底部
                val prompt = state.value.prompt
                // The field is controlled: it shows state.prompt and forwards each edit as
                // PromptChanged, so typed text appears only after the model writes it back into
                // state.
                TextField(
                    value = prompt,
                    onValueChange = { model.emit(EditorEvent.PromptChanged(it)) },
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth(),
                    label = { Text(stringResource(R.string.prompt)) },
                    placeholder = { Text(stringResource(R.string.editor_prompt_placeholder)) },
                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Send
                    ),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            keyboardController?.hide()
                            if (!state.value.isPending) {
                                // The IME send action repeats the send button's logic, including
                                // the isPending guard.
                                model.emit(EditorEvent.Submit)
                            }
                        }
                    ),
                    maxLines = 4,
                    minLines = 2,
                    shape = RoundedCornerShape(16.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            // This spinner shows while no file is loaded; the one further down shows over an image
            // that is already displayed.
            if (state.value.currentFile == null) {
                // 尚无当前文件时显示加载指示
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 6.dp
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // 主显示：当前文件
                    val url = state.value.currentFile?.url
                    // graphicsLayer scales and moves only the drawn image, not its layout bounds.
                    // pointerInput is keyed on Unit, so the tap detector is installed once and
                    // reads the current scale and offset states when a double tap arrives.
                    SubcomposeAsyncImage(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer(
                                scaleX = scale.floatValue,
                                scaleY = scale.floatValue,
                                translationX = offset.value.x,
                                translationY = offset.value.y
                            )
                            .transformable(state = transformableState)
                            .pointerInput(Unit) {
                                // 双击复位缩放与位移
                                detectTapGestures(
                                    onDoubleTap = {
                                        scale.floatValue = 1f
                                        offset.value = Offset.Zero
                                    }
                                )
                            },
                        model = url,
                        contentDescription = null,
                        loading = { CircularProgressIndicator() },
                        contentScale = ContentScale.Fit,
                    )

                    // Declared after the image inside the same Box, so the pending spinner is
                    // drawn centred on top of it.
                    if (state.value.isPending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 6.dp
                        )
                    }
                }
            }

        }

        // Confirm clears the flag before navigating, so the dialog is gone if the user comes back
        // from the payment screen; cancel and outside taps only clear it.
        if (insufficientBalance.value) {
            BalanceWarning(
                onConfirm = {
                    // 取消警告并跳转到支付页面
                    insufficientBalance.value = false
                    controller.toPayment()
                },
                onCancel = { insufficientBalance.value = false },
                onDismiss = { insufficientBalance.value = false },
            )
        }

        // The dialog stays up until the user answers. Confirm clears the flag before emitting the
        // retry, so a new DownloadFailed effect can reopen it.
        if (downloadFailed.value) {
            // Cancel and outside taps both clear the flag without emitting anything, so the failed
            // download is not retried.
            RetryDialog(
                onConfirm = {
                    downloadFailed.value = false
                    model.emit(EditorEvent.RetryDownload)
                },
                onCancel = { downloadFailed.value = false },
            )
        }

        // Confirm and dismiss both just clear the flag; the dialog starts no action of its own.
        if (showOperationFailed.value) {
            FailedDialog(
                onConfirm = { showOperationFailed.value = false },
                onDismiss = { showOperationFailed.value = false },
            )
        }
    }
}

/**
 * One gallery thumbnail; a tap passes the whole File back to the caller, which in this screen
 * emits Load with its id.
 */
@Composable
fun Photo(item: File, onClick: (File) -> Unit = {}) {
    Card(
        modifier = Modifier
            .fillMaxHeight()
            .wrapContentHeight()
            .padding(6.dp)
            .clickable { onClick(item) },
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        SubcomposeAsyncImage(
            model = item.url,
            contentDescription = null,
        )
    }
}

/**
 * Row of thumbnails 100 dp high that scrolls through the caller's LazyListState, so the scroll
 * position survives recomposition. Items are keyed by file id, so ids must be unique, because
 * LazyRow rejects duplicate keys. A null onClick becomes a no-op.
 */
@Composable
fun Gallery(data: List<File>, scrollState: LazyListState, onClick: ((File) -> Unit)? = null) {
    Box(
        modifier = Modifier
            .height(100.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyRow(state = scrollState) {
            items(
                data,
                key = { it.id }) { item ->
                Photo(
                    item,
                    onClick ?: {}
                )
            }
        }
    }
}

/**
 * 余额不足警告对话框
 * @param onConfirm 确认支付回调
 * @param onCancel 取消回调
 * @param onDismiss 对话框关闭回调
 */
@Composable
fun BalanceWarning(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside or pressing back calls onDismiss, while the cancel button calls onCancel, so
    // callers can tell the two apart; the title slot is left empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm) {
                Text(stringResource(R.string.recharge))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(stringResource(R.string.cancel))
            }
        },
        text = {
            Text(stringResource(R.string.please_recharge))
        },
        title = {
        },
        properties = DialogProperties(dismissOnClickOutside = true)
    )
}

/**
 * onCancel also serves as the dismiss request, so an outside tap or back press acts exactly like
 * the cancel button.
 */
@Composable
fun RetryDialog(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(stringResource(R.string.cancel))
            }
        },
        text = {
            Text(stringResource(R.string.download_failed))
        },
        title = {
        },
        properties = DialogProperties(dismissOnClickOutside = true)
    )
}

/**
 * Has only a confirm button and always shows the service unavailable text, whatever operation
 * failed.
 */
@Composable
fun FailedDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.confirm))
            }
        },
        text = {
            Text(stringResource(R.string.service_unavailable))
        },
        title = {
        },
        properties = DialogProperties(dismissOnClickOutside = true)
    )
}
