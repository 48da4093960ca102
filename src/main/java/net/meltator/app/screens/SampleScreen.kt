/*
 * Shows one stored sample by id: a top bar whose back icon pops the back stack, then either a
 * spinner or the sample's image, prompt and a copy button. SampleModel comes from Hilt. Its state
 * flow drives the body, and its effect flow is handed to SampleEffectCollector for one-off
 * messages. The sample is opened by an Open event sent once per id from a LaunchedEffect, so the
 * body stays on the spinner until the model fills in sample. The copy button runs
 * copySampleToClipboard on a coroutine tied to the composition, passing the clipboard, the model
 * and the live state.
 */
package net.meltator.app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import net.meltator.app.R
import net.meltator.app.model.SampleEvent
import net.meltator.app.model.SampleModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen

/**
 * Navigates to "sample/{id}" for the given sample id. A null navOptions uses the navigation
 * defaults.
 */
fun NavController.toSample(id: Long, navOptions: NavOptions? = null) =
    navigate(Screen.sampleWithArgs(id), navOptions)

/**
 * The opt-in is needed because CenterAlignedTopAppBar is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SampleScreen(id: Long) {
    // hiltViewModel takes the model from the current ViewModelStoreOwner, so recompositions reuse
    // the same instance and do not build a new one.
    val viewModel: SampleModel = hiltViewModel()
    // Kept as a State (not delegated) because copySampleToClipboard reads it as State<SampleState>.
    val state = viewModel.state.collectAsState()
    val controller = LocalController.current
    // The context is handed to SampleEffectCollector, which shows the effects.
    val context = LocalContext.current
    // The clipboard is only used by the copy action below.
    val clipboard = LocalClipboard.current
    // The scope is cancelled when this composable leaves the composition, and a copy still running
    // is cancelled with it.
    val scope = rememberCoroutineScope()

    // Opens the sample once per id. An id that is not stored leaves sample null, so the screen
    // keeps showing the loading indicator.
    LaunchedEffect(id) {
        viewModel.emit(SampleEvent.Open(id))
    }

    // One-off effects (the "Copied" message) are shown by SampleEffectCollector.
    LaunchedEffect(viewModel.effect) {
        // Keyed on the flow itself, so collection restarts only if the model exposes a different
        // flow, and it stops when the screen leaves.
        viewModel.effect.collect(SampleEffectCollector(context))
    }

    // statusBarsPadding is on the Scaffold, so the whole layout, top bar included, starts below
    // the status bar.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = stringResource(R.string.prompt)) },
                navigationIcon = {
                    IconButton(onClick = { controller.popBackStack() }) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = "Back"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // state.value is read inside the Surface content, so a state change recomposes this
            // part of the screen.
            val sample = state.value.sample
            if (sample == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // The padding comes after verticalScroll, so it applies inside the scrolling
                // content and scrolls along with it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        elevation = CardDefaults.cardElevation(4.dp),
                    ) {
                        // contentDescription is null, so screen readers skip the image; the prompt
                        // text below is what they read.
                        AsyncImage(
                            model = sample.url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    Text(
                        text = sample.prompt,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The copy action puts the prompt on the clipboard; the model then sends the
                    // "Copied" message.
                    TextButton(
                        modifier = Modifier.align(Alignment.End),
                        onClick = {
                            scope.launch {
                                // The State itself is passed, not its value, so the copy reads
                                // whatever sample is current when the coroutine runs.
                                copySampleToClipboard(clipboard, viewModel, state)
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_copy),
                            contentDescription = stringResource(R.string.copy),
                            modifier = Modifier.size(20.dp)
                        )
                        // The spacer puts 6 dp between the copy icon and its label.
                        Spacer(Modifier.width(6.dp))
                        Text(text = stringResource(R.string.copy))
                    }
                }
            }
        }
    }
}
