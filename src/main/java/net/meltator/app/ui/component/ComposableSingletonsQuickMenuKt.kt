package net.meltator.app.ui.component

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import net.meltator.app.R

/**
 * Quick menu icons and labels, each built once and shared across recompositions.
 */
object ComposableSingletonsQuickMenuKt {
  val `lambda-1`: @Composable() (() -> Unit) = @Composable {
      // The add icon is always white, while the open and camera icons follow the theme's secondary
      // colour.
      Icon(painter = painterResource(id = R.drawable.ic_add), contentDescription = "Menu", tint = Color.White)
 }

  /**
   * Labels come from string resources, but the contentDescription texts are fixed literals.
   */
  val `lambda-2`: @Composable() (() -> Unit) = @Composable { Text(text = stringResource(id = R.string.open)) }

  val `lambda-3`: @Composable() (() -> Unit) = @Composable {
      Icon(painter = painterResource(id = R.drawable.ic_open), contentDescription = "Open", tint = MaterialTheme.colorScheme.secondary)
 }

  val `lambda-4`: @Composable() (() -> Unit) = @Composable { Text(text = stringResource(id = R.string.take_a_photo)) }

  val `lambda-5`: @Composable() (() -> Unit) = @Composable {
      Icon(painter = painterResource(id = R.drawable.ic_camera), contentDescription = "take a photo", tint = MaterialTheme.colorScheme.secondary)
 }
}
