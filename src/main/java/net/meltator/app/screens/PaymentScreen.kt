package net.meltator.app.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import net.meltator.app.Define
import net.meltator.app.R
import net.meltator.app.ui.Screen

/**
 * Navigates to the "payment" route. A null navOptions uses the navigation defaults.
 */
fun NavController.toPayment(navOptions: NavOptions? = null) =
    navigate(Screen.PAYMENT, navOptions)

/**
 * Loads Define.PAYMENT_LINK in a WebView. Reaching a URL that starts with
 * Define.PAYMENT_SUCCESS_URL shows the success dialog, whose OK goes back.
 * The same page as SubscribeScreen, with its pieces and the payment title.
 */
@Composable
fun PaymentScreen() {
    CheckoutWebPage(
        url = Define.PAYMENT_LINK,
        successUrl = Define.PAYMENT_SUCCESS_URL,
        title = { Text(stringResource(R.string.payment)) },
        backIcon = ComposableSingletonsSubscribeScreen.backIcon,
        refreshIcon = ComposableSingletonsSubscribeScreen.refreshIcon,
        reloadText = ComposableSingletonsSubscribeScreen.reloadText,
        okText = ComposableSingletonsSubscribeScreen.okText,
        dialogTitle = ComposableSingletonsSubscribeScreen.dialogTitle,
        dialogText = ComposableSingletonsSubscribeScreen.dialogText,
    )
}
