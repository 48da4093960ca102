/*
 * Builds the app's navigation graph: each route constant from Screen is registered with the
 * NavHost and mapped to a matching screen function on NavigationSingletons. Every screen function
 * receives the animation scope and the NavBackStackEntry for its destination. The home route fades
 * in and out over 300 ms, while every other route scales in from 80% over 200 ms and slides out to
 * the right. LocalController lets composables below reach the controller once a provider supplies
 * it.
 */
package net.meltator.app.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import net.meltator.app.ui.Screen

/**
 * Has no usable default, so reading it without a CompositionLocalProvider supplying a controller
 * throws IllegalStateException through error.
 */
val LocalController = staticCompositionLocalOf<NavHostController> {
    error("Controller not initialized")
}

@Composable
fun NavigationHost(navController: NavHostController) {
    // Home is the start destination, so it is the first screen composed when the host appears.
    NavHost(
        navController = navController,
        startDestination = Screen.HOME
    ) {
        composable(route = Screen.HOME,
            enterTransition = {
                fadeIn(
                    animationSpec = tween(
                        300
                    )
                )
            },
            exitTransition = {
                fadeOut(
                    animationSpec = tween(
                        300
                    )
                )
            }) {
            // Here this is the AnimatedContentScope and it is the NavBackStackEntry, which carries
            // the route's arguments.
            NavigationSingletons.homeScreen(this, it)
        }
        // The exit lambda returns the full width it receives, so the screen moves one whole width
        // to the right as it leaves.
        composable(
            route = Screen.LOGIN,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } }
        ) {
            NavigationSingletons.loginScreen(this, it)
        }
        // The id argument is parsed from the route as a Long, and the screen reads it from the
        // back stack entry.
        composable(
            route = Screen.SAMPLE,
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.sampleScreen(this, it)
        }
        composable(
            route = Screen.FILES,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.fileScreen(this, it)
        }
        composable(
            route = Screen.EDITOR,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.editorScreen(this, it)
        }

        composable(
            route = Screen.PROFILE,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.profileScreen(this, it)
        }
        composable(
            route = Screen.BILLING,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.billingScreen(this, it)
        }

        composable(
            route = Screen.SUBSCRIBE,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.subscribeScreen(this, it)
        }

        // Payment uses the same 200 ms scale-in and slide-out transitions as every screen after
        // home.
        composable(
            route = Screen.PAYMENT,
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            NavigationSingletons.paymentScreen(this, it)
        }

    }
}
