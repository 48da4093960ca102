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
        // Title "subscribe"
        title = ComposableSingletonsSubscribeScreen.lambda1,
        // Back icon (ic_back)
        backIcon = ComposableSingletonsSubscribeScreen.lambda2,
        // Refresh icon
        refreshIcon = ComposableSingletonsSubscribeScreen.lambda3,
        // "Reload" button text
        reloadText = ComposableSingletonsSubscribeScreen.lambda4,
        // "OK" button text
        okText = ComposableSingletonsSubscribeScreen.lambda5,
        // Dialog title "Meltator"
        dialogTitle = ComposableSingletonsSubscribeScreen.lambda6,
        // payment_success_message
        dialogText = ComposableSingletonsSubscribeScreen.lambda7,
    )
}
