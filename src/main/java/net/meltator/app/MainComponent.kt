package net.meltator.app

import androidx.compose.runtime.Composable
import net.meltator.app.ui.App

/**
 * Root of the activity's content: the app's UI, which brings its own theme.
 */
@Composable
fun MainComponent() {
    App()
}
