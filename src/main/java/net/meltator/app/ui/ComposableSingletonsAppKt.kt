/*
 * Keeps shared composable lambdas that show the update, cancel and app-name strings from
 * resources.
 */
package net.meltator.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.meltator.app.R

object ComposableSingletonsAppKt {
  /**
   * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
   * passed there directly.
   */
  val updateText: @Composable() (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.update)) }

  val cancelText: @Composable() (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.cancel)) }

  val appNameText: @Composable() (() -> Unit) = @Composable { Text(text = stringResource(R.string.app_name)) }
}
