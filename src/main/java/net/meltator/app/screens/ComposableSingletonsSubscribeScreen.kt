/*
 * Holds fixed Compose content lambdas for a subscribe screen's title, back and refresh icons,
 * button labels and dialog. Each one lives as a single shared instance in a mutable field that is
 * exposed as a plain Java field.
 */
package net.meltator.app.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import net.meltator.app.R

internal object ComposableSingletonsSubscribeScreen {
    /**
     * The label is resolved with stringResource during composition, so it follows the current
     * configuration.
     */
    @JvmField
    var title: @Composable () -> Unit = {
        Text(stringResource(R.string.subscribe))
    }

    /**
     * The size is applied before the padding, so the 4 dp padding sits inside the 32 dp box and
     * the drawn icon gets 24 dp.
     */
    @JvmField
    var backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = "Back",
            modifier = Modifier
                .size(32.dp)
                .padding(4.dp)
        )
    }

    /**
     * This uses the built-in Material vector instead of a drawable, with the same 32 dp size and 4
     * dp padding.
     */
    @JvmField
    var refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier
                .size(32.dp)
                .padding(4.dp)
        )
    }

    /**
     * The RowScope receiver matches a Row-based content slot, such as a button's content.
     */
    @JvmField
    var reloadText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reload))
    }

    @JvmField
    var okText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    /**
     * Unlike the other texts, this title is a fixed literal and is not read from resources.
     */
    @JvmField
    var dialogTitle: @Composable () -> Unit = {
        Text("Meltator")
    }

    @JvmField
    var dialogText: @Composable () -> Unit = {
        Text(stringResource(R.string.payment_success_message))
    }
}
