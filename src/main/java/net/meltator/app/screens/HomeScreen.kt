/*
 * Builds the home screen with Jetpack Compose: a top bar with an account button, a quick-action
 * floating menu, a row of the user's files and a grid of samples, all fed from the state of a
 * Hilt-provided HomeModel. Picking an image from the gallery or taking one with the camera both
 * end by setting selectedImageUri. A LaunchedEffect keyed on that value passes it to
 * model.handleSelectedImage, then opens the editor or shows an error, and resets it to null. The
 * camera path first checks or requests the CAMERA permission, creates a target URI through
 * model.cameraUtil, keeps it in cameraUri and only copies it into selectedImageUri once the camera
 * reports success.
 */
package net.meltator.app.screens

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyHorizontalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import coil3.compose.AsyncImage
import net.meltator.app.R
import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Sample
import net.meltator.app.model.HomeEvent
import net.meltator.app.model.HomeModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen
import net.meltator.app.ui.component.QuickMenu
import net.meltator.app.utils.showMessage

/**
 * Navigates to the Screen.HOME route, passing any navigation options through unchanged.
 */
fun NavController.toHome(navOptions: NavOptions? = null) = navigate(Screen.HOME, navOptions)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // The model comes from Hilt's view model store, so it and its state outlive recompositions of
    // this screen.
    val model: HomeModel = hiltViewModel()
    val state by model.state.collectAsState()
    // Both grid states are created here rather than inside Files and Samples, so each list keeps
    // its scroll position when those composables recompose.
    val fileGridState = rememberLazyStaggeredGridState()
    val sampleGridState = rememberLazyStaggeredGridState()
    val controller = LocalController.current
    // Until the flow emits, isLoggedIn is false, so the account button leads to login and the
    // files row stays hidden.
    val isLoggedIn by model.isLoggedIn.collectAsState(false)

    // Keyed on Unit, so the effect runs once each time the screen enters composition and emits
    // Load before Refresh.
    LaunchedEffect(Unit) {
        model.emit(HomeEvent.Load)
        model.emit(HomeEvent.Refresh)
    }
    // This uses plain remember, so a URI waiting here is lost if the activity is recreated, unlike
    // cameraUri below.
    var selectedImageUri by remember { mutableStateOf<Uri?>(null) }
    // Target of the photo being taken by the camera, until it is confirmed
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // TakePicture writes the photo into the URI it is launched with and reports only whether that
    // succeeded, so the URI must be kept beside the launcher.
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // cameraUri is held in saved state, so it survives the activity being recreated while
            // the camera is open.
            cameraUri?.let { uri ->
                selectedImageUri = uri
                model.cameraUtil.clearCurrentPhotoUri()
                cameraUri = null
            }
        } else {
            // On cancel or failure the pending target is dropped and no editor opens.
            cameraUri = null
        }
    }

    // When permission is granted, the camera starts at once with a fresh target URI, the same
    // steps as onCameraSelected. A denial does nothing.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            val uri = model.cameraUtil.createImageUri()
            cameraUri = uri
            takePictureLauncher.launch(uri)
        }
    }

    // PickVisualMedia returns null when the picker is closed without a choice, and the effect
    // below ignores null.
    val pickMediaLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        selectedImageUri = uri
    }

    // Opens the editor for a picked or captured image
    LaunchedEffect(selectedImageUri) {
        // Both callbacks set the URI back to null, so picking the same image again still changes
        // the key and restarts this effect.
        selectedImageUri?.let { uri ->
            model.handleSelectedImage(
                uri = uri,
                onSuccess = {
                    controller.toEditor(it)
                    selectedImageUri = null
                },
                onError = {
                    it.printStackTrace()
                    context.showMessage(context.getString(R.string.unable_open_image))
                    selectedImageUri = null
                }
            )
        }
    }

    // A lambda rather than a value, so the permission is checked at the moment QuickMenu asks and
    // sees a grant made while the screen was open.
    val isCameraPermissionGranted = {
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton({
                        // A logged-in user goes to the profile and anyone else to the login
                        // screen.
                        if (isLoggedIn) controller.toProfile()
                        else controller.toLogin()
                    }) {
                        Icon(Icons.Default.Person, contentDescription = null)
                    }
                }
            )
        },
        floatingActionButton = {
            QuickMenu(
                checkCameraPermissions = { isCameraPermissionGranted() },
                onImageSelected = {
                    pickMediaLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                onCameraSelected = {
                    val uri = model.cameraUtil.createImageUri()
                    cameraUri = uri
                    takePictureLauncher.launch(uri)
                },
                onCameraPermissionRequest = {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                },
                isLoggedIn = isLoggedIn,
                onLoginRequired = { controller.toLogin() }
            )
        },
        floatingActionButtonPosition = FabPosition.End,
        content = { innerPadding ->

            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Reshape Your Photo World",
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    // The files section and its spacer appear only for a logged-in user with at
                    // least one file, so an empty list leaves no gap above the samples.
                    if (isLoggedIn && state.files.isNotEmpty()) {
                        Spacer(Modifier.height(20.dp))
                        val files = state.files
                        // onFileClick receives the tapped file's id, but both handlers here open
                        // the same file screen without passing it on.
                        Files(
                            files,
                            fileGridState,
                            onFileClick = {
                                controller.toFile()
                            },
                            onMoreClick = {
                                controller.toFile()
                            }
                        )
                    }
                    Spacer(Modifier.height(20.dp))

                    Text(
                        text = "Recently popular",
                        modifier = Modifier.padding(bottom = 12.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    val samples = state.samples
                    // Samples are laid out in three columns, and a tap opens the sample screen
                    // with that sample's id.
                    Samples(
                        samples, sampleGridState, 3,
                        onSampleClick = {
                            controller.toSample(it.id)
                        }
                    )
                }
            }
        }
    )

}

/**
 * Shows the file's image, loaded by Coil from item.url, in a rounded elevated card. A tap anywhere
 * on the card hands the whole File back to onClick.
 */
@Composable
fun FileCard(item: File, onClick: (File) -> Unit = {}) {
    Card(
        modifier = Modifier
            .fillMaxHeight()
            .wrapContentHeight()
            .padding(6.dp)
            .clickable { onClick(item) },
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(4.dp),
    ) {
        AsyncImage(model = item.url, contentDescription = null)
    }
}

/**
 * Lays the files out in a single-row horizontal staggered grid inside a box fixed at 100dp high,
 * so each card's width follows its image at that height.
 */
@Composable
fun Files(
    data: List<File>,
    scrollState: LazyStaggeredGridState,
    onFileClick: (String) -> Unit = {},
    onMoreClick: () -> Unit = {},
) {

    Box(
        modifier = Modifier
            .height(100.dp)
            .fillMaxWidth()
    ) {
        LazyHorizontalStaggeredGrid(
            rows = StaggeredGridCells.Fixed(1),
            state = scrollState
        ) {
            items(data.size) { index ->
                val file = data[index]
                // FileCard reports the File, and this adapts it to the id-only callback Files
                // exposes.
                FileCard(file) { onFileClick(it.id) }
            }
            // Trailing "more" card once the row is long enough
            if (data.size >= 7) {
                // With 7 or more files, one extra card follows the last file. Taps on either the
                // card or its icon call onMoreClick.
                item {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                            .padding(6.dp)
                            .clickable { onMoreClick() },
                        shape = RoundedCornerShape(8.dp),
                        elevation = CardDefaults.cardElevation(4.dp),
                    ) {
                        // A 50dp-wide box stretched to the row's height keeps the arrow icon
                        // centred vertically in the row.
                        Box(
                            modifier = Modifier
                                .width(50.dp)
                                .fillMaxHeight(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon has its own clickable inside the card's clickable. The
                            // inner one takes a tap on the icon, so a single tap calls onMoreClick
                            // once. Clipping before clickable gives the ripple rounded corners.
                            Icon(
                                modifier = Modifier
                                    .size(32.dp)
                                    .align(Alignment.Center)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { onMoreClick() }
                                    .padding(4.dp),
                                painter = painterResource(R.drawable.ic_forward),
                                contentDescription = "Back"
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Matches FileCard but fills the width of its grid column, so in the vertical grid the image's
 * height varies per sample.
 */
@Composable
fun SampleCard(item: Sample, onClick: (Sample) -> Unit = {}) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth()
            .padding(6.dp)
            .clickable { onClick(item) },
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(4.dp),
    ) {
        AsyncImage(model = item.url, contentDescription = null)
    }
}

/**
 * Lays the samples out in a vertical staggered grid with the given number of fixed columns, so
 * images of different heights pack without gaps. The 64dp bottom padding lets the last row scroll
 * clear of the floating button at the bottom end.
 */
@Composable
fun Samples(
    data: List<Sample>,
    scrollState: LazyStaggeredGridState,
    columns: Int,
    onSampleClick: (Sample) -> Unit = {}
) {
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(columns),
            state = scrollState,
            contentPadding = PaddingValues(bottom = 64.dp)
        ) {
            items(data.size) { index ->
                val sample = data[index]
                // The lambda passes the captured sample rather than the card's argument, which is
                // the same object here.
                SampleCard(sample) { onSampleClick(sample) }
            }
        }
    }

}

/**
 * Renders HomeScreen unchanged, so it needs the same Hilt view model and LocalController as the
 * running screen.
 */
@Preview
@Composable
fun HomeScreenPreview() {
    HomeScreen()
}
