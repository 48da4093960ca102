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

/**
 * The default throws, so every reader must sit under a provider that supplies the controller.
 * Being static, a new value recomposes the whole provided subtree.
 */
val LocalController = staticCompositionLocalOf<NavHostController> {
    error("Controller not initialized")
}

@Composable
fun NavigationHost(navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = "home"
    ) {
        // The home screen cross-fades over 300 ms instead of the 200 ms scale/slide used by the
        // other screens.
        composable(route = "home",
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
            HomeNavigation()
        }
        composable(
            route = "login",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } }
        ) {
            LoginNavigator()
        }
        composable(
            route = "sample/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            val id = it.arguments?.getLong("id")
            // The route only matches with an id segment, so `!!` fails only if the arguments
            // bundle itself is null.
            SampleNavigator(id!!)
        }
        composable(
            route = "files",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            FilesNavigator()
        }
        composable(
            route = "editor/{file}",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            val file = it.arguments?.getString("file")
            // "file" has no declared type, so it is read as a String. A value containing "/" would
            // not match this single segment.
            EditorNavigator(file!!)
        }

        composable(
            route = "profile",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            ProfileNavigation()
        }
        composable(
            route = "billing",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            AccountNavigator()
        }

        composable(
            route = "subscribe",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            SubscribeNavigator()
        }

        composable(
            route = "payment",
            enterTransition = { scaleIn(animationSpec = tween(200), initialScale = 0.8f) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(200)) { it } },
        ) {
            PaymentNavigator()
        }

    }
}
