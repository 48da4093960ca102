/*
 * Turns each profile effect collected from a flow into a one-off UI action: a logout calls toHome
 * on the navigation controller, and a message is shown through showMessage on the held context.
 */
package net.meltator.app.screens

import android.content.Context
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import net.meltator.app.model.ProfileEffect
import net.meltator.app.utils.showMessage

internal class ProfileEffectCollector(
    private val navController: NavHostController,
    private val context: Context,
) : FlowCollector<ProfileEffect> {

    override suspend fun emit(value: ProfileEffect) {
        when (value) {
            is ProfileEffect.Logout -> navController.toHome()
            is ProfileEffect.Message -> context.showMessage(value.msg)
        }
    }
}
