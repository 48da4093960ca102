/*
 * Holds one composable content lambda per screen destination, each created once when the object is
 * first accessed, so every screen has one stable instance. Each lambda runs in an
 * AnimatedContentScope and takes the destination's back stack entry, but only the sample and
 * editor lambdas read arguments from it, falling back to defaults when they are absent.
 */
package net.meltator.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import net.meltator.app.screens.BillingScreen
import net.meltator.app.screens.EditorScreen
import net.meltator.app.screens.FileScreen
import net.meltator.app.screens.HomeScreen
import net.meltator.app.screens.LoginScreen
import net.meltator.app.screens.PaymentScreen
import net.meltator.app.screens.ProfileScreen
import net.meltator.app.screens.SampleScreen
import net.meltator.app.screens.SubscribeScreen

// Content lambdas for the navigation graph's composable destinations.
object NavigationSingletons {
    val homeScreen : @Composable (AnimatedContentScope.(backStackEntry: NavBackStackEntry) -> Unit) = { backStackEntry -> HomeScreen() }

    val loginScreen : @Composable (AnimatedContentScope.(backStackEntry: NavBackStackEntry) -> Unit) = { backStackEntry -> LoginScreen() }

    /**
     * A null arguments bundle gives 0 through the elvis, and Bundle.getLong also returns 0 for a
     * missing "id" key, so both cases open the sample with id 0.
     */
    val sampleScreen : @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry -> SampleScreen(backStackEntry.arguments?.getLong("id") ?: 0) }

    val fileScreen : @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { _ -> FileScreen() }
    /**
     * getString yields null for a missing "file" key or a null bundle, so the editor then receives
     * an empty string.
     */
    val editorScreen : @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { backStackEntry ->
        EditorScreen(backStackEntry.arguments?.getString("file") ?: "")
    }

    /**
     * From here on, the lambdas ignore the back stack entry and call their screens with no
     * arguments.
     */
    val profileScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            ProfileScreen()
        }

    val billingScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            BillingScreen()
        }

    val subscribeScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            SubscribeScreen()
        }

    val paymentScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            PaymentScreen()
        }
}
