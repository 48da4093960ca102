/*
 * Shows a paged list of billing charges, each with its cost and creation time. BillingScreen reads
 * state from the Hilt-provided BillingModel and sends it events: Load on entry, Refresh from the
 * top bar and LoadNext when scrolling reaches the end. It turns Message effects into toasts. The
 * billing list, hasMore and the two loading flags decide what is drawn and when the next page is
 * requested. BillingItem draws one entry.
 */
package net.meltator.app.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import net.meltator.app.R
import net.meltator.app.core.entity.Billing
import net.meltator.app.model.BillingEffect
import net.meltator.app.model.BillingEvent
import net.meltator.app.model.BillingModel
import net.meltator.app.navigation.LocalController
import net.meltator.app.ui.Screen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Navigates to the "billing" route. A null navOptions uses the navigation defaults.
 */
fun NavController.toBilling(navOptions: NavOptions? = null) =
    navigate(Screen.BILLING, navOptions)

/**
 * Needs a NavController from LocalController to go back. State is collected with
 * collectAsStateWithLifecycle, so collection pauses while the screen is below STARTED.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillingScreen() {
    val controller = LocalController.current
    val model = hiltViewModel<BillingModel>()
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered so the end-of-list check below watches the same state object that the LazyColumn
    // uses.
    val listState = rememberLazyListState()

    // Loads the first page once when the screen enters composition.
    LaunchedEffect(Unit) {
        // The Unit key means Load runs again each time the screen re-enters composition, for
        // example when navigating back to it while the model survives.
        model.emit(BillingEvent.Load)
    }

    // Keyed on the effect stream, so collection restarts only if the model hands out a different
    // stream.
    LaunchedEffect(model.effect) {
        model.effect.collect {
            when (it) {
                is BillingEffect.Message -> Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Asks for the next page when the last row is visible, there are more pages and nothing is
    // loading. The condition is re-evaluated whenever the list layout or the state changes, so a
    // page that still leaves the end in view asks for the following one.
    LaunchedEffect(listState) {
        // distinctUntilChanged followed by filter sends one LoadNext per false-to-true change. A
        // layout pass that keeps the end in view does not resend it until a load or new rows flip
        // the condition.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            // The value is -1 when nothing is visible, so an empty layout never counts as the end.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // With 20 rows (indices 0..19), the end is reached once row 19 is visible. While the
            // loading-more row is shown, it is the last item, so its index 20 must be visible
            // instead.
            val reachedEnd = layoutInfo.totalItemsCount > 0 && lastVisible >= layoutInfo.totalItemsCount - 1
            // Requiring a non-empty list stops LoadNext from firing before the first page has
            // arrived or when there are no entries at all.
            reachedEnd && state.billing.isNotEmpty() && state.hasMore && !state.isLoading && !state.isLoadingMore
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { model.emit(BillingEvent.LoadNext) }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = stringResource(id = R.string.billing), maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { controller.popBackStack() }) {
                        // Back pops the navigation stack rather than finishing the activity.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back), contentDescription = "Back"
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { model.emit(BillingEvent.Refresh) }) {
                        Icon(
                            imageVector = Icons.Filled.Refresh,
                            contentDescription = stringResource(id = R.string.refresh),
                            modifier = Modifier
                                .size(32.dp)
                                .padding(4.dp)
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
            // The full-screen spinner appears only while loading with no rows yet; a load with
            // rows present keeps the list on screen.
            if (state.isLoading && state.billing.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // One formatter is shared by every row instead of being built per item; the
                // pattern uses the device locale.
                val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(state.billing) { billing ->
                        BillingItem(billing, dateFormat)
                    }
                    // The trailing spinner is an extra list item, which raises totalItemsCount by
                    // one while the next page loads.
                    if (state.isLoadingMore) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Prints cost with toString. createdAt is read as milliseconds since the epoch and shown in the
 * device's default time zone through the shared formatter.
 */
@Composable
fun BillingItem(item: Billing, dateFormat: SimpleDateFormat) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(id = R.string.cost), color = MaterialTheme.colorScheme.secondary)
                // The weighted spacer pushes each value to the far edge, so labels and values line
                // up in two columns.
                Spacer(Modifier.weight(1f))
                Text(text = item.cost.toString())
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(id = R.string.created), color = MaterialTheme.colorScheme.secondary)
                Spacer(Modifier.weight(1f))
                Text(text = dateFormat.format(Date(item.createdAt)))
            }
        }
    }
}
