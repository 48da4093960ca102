package net.meltator.app.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import net.meltator.app.Define
import net.meltator.app.ui.Screen

/**
 * Navigates to the "subscribe" route. A null navOptions uses the navigation defaults.
 */
fun NavController.toSubscribe(navOptions: NavOptions? = null) =
    navigate(Screen.SUBSCRIBE, navOptions)

/**
 * Loads Define.SUBSCRIBE_LINK in a WebView. Reaching a URL that starts with
 * Define.SUBSCRIBE_SUCCESS_URL shows the success dialog, whose OK goes back.
 */
@Composable
fun SubscribeScreen() {
    CheckoutWebPage(
        url = Define.SUBSCRIBE_LINK,
        successUrl = Define.SUBSCRIBE_SUCCESS_URL,
        title = ComposableSingletonsSubscribeScreen.title,
        backIcon = ComposableSingletonsSubscribeScreen.backIcon,
        refreshIcon = ComposableSingletonsSubscribeScreen.refreshIcon,
        reloadText = ComposableSingletonsSubscribeScreen.reloadText,
        okText = ComposableSingletonsSubscribeScreen.okText,
        dialogTitle = ComposableSingletonsSubscribeScreen.dialogTitle,
        dialogText = ComposableSingletonsSubscribeScreen.dialogText,
    )
}
