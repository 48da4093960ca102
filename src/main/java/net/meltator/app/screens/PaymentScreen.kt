package net.meltator.app.screens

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
 * Laid out like SubscribeScreen, with the payment title.
 */
@Composable
fun PaymentScreen() {
    CheckoutWebPage(
        url = Define.PAYMENT_LINK,
        successUrl = Define.PAYMENT_SUCCESS_URL,
        title = { Text(stringResource(R.string.payment)) },
        backIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = "Back",
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp)
            )
        },
        refreshIcon = {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = "Refresh",
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp)
            )
        },
        reloadText = { Text(stringResource(R.string.reload)) },
        okText = { Text(stringResource(R.string.ok)) },
        dialogTitle = { Text(Define.NAME) },
        dialogText = { Text(stringResource(R.string.payment_success_message)) },
    )
}
