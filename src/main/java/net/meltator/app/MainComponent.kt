package net.meltator.app

import androidx.compose.runtime.Composable
import net.meltator.app.ui.App
import net.meltator.app.ui.theme.MeltatorTheme

/**
 * Root of the activity's content.
 */
@Composable
fun MainComponent() {
    MeltatorTheme {
        App()
    }
}
