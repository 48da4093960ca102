/*
 * Provides shared composable lambdas for a quick menu: a white icon described as "Menu", plus text
 * and secondary-tinted icons for the open and take-a-photo entries. Each lambda reads its string
 * or drawable from resources when it is composed, so the labels follow the current locale.
 */
package net.meltator.app.ui.component

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import net.meltator.app.R

object ComposableSingletonsQuickMenuKt {
  val menuIcon: @Composable() (() -> Unit) = @Composable {
      // The fixed white tint ignores the theme, unlike the entry icons below, which use the
      // theme's secondary colour.
      Icon(painter = painterResource(id = R.drawable.ic_add), contentDescription = "Menu", tint = Color.White)
 }

  val openText: @Composable() (() -> Unit) = @Composable { Text(text = stringResource(id = R.string.open)) }

  val openIcon: @Composable() (() -> Unit) = @Composable {
      Icon(painter = painterResource(id = R.drawable.ic_open), contentDescription = "Open", tint = MaterialTheme.colorScheme.secondary)
 }

  val takePhotoText: @Composable() (() -> Unit) = @Composable { Text(text = stringResource(id = R.string.take_a_photo)) }

  val cameraIcon: @Composable() (() -> Unit) = @Composable {
      Icon(painter = painterResource(id = R.drawable.ic_camera), contentDescription = "take a photo", tint = MaterialTheme.colorScheme.secondary)
 }
}
