/*
 * Shows a floating button that opens a two-item menu for choosing a photo source when the user is
 * logged in, and otherwise only calls the login callback. Whether the menu is open is held as
 * local remembered state. The button sets it to true, and dismissing the menu or choosing either
 * item sets it back to false before the matching callback runs. The camera item checks permission
 * at the moment it is tapped, then either starts the camera or asks for permission. The caller
 * supplies every action through the parameters.
 */
package net.meltator.app.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun QuickMenu(
    checkCameraPermissions: () -> Boolean,
    onImageSelected: () -> Unit,
    onCameraSelected: () -> Unit,
    onCameraPermissionRequest: () -> Unit,
    isLoggedIn: Boolean,
    onLoginRequired: () -> Unit
) {
    // Starts false, so the menu is closed on first composition, and it keeps its value across
    // recompositions.
    var expanded by remember { mutableStateOf(false) }

    // The Box is the menu's parent, so the DropdownMenu below is placed at the button's position.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        FloatingActionButton(
            onClick = {
                if (isLoggedIn) {
                    // isLoggedIn is whatever value the latest composition passed in, so a change
                    // in login status takes effect on the next tap.
                    expanded = true
                } else {
                    onLoginRequired()
                }
            },
            modifier = Modifier
                .padding(end = 22.dp),
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.primaryContainer
        ) {
            Icon(
                Icons.Default.Menu,
                contentDescription = null,
            )
        }

        // Tapping outside the menu or pressing back only closes it; no item callback runs.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // The menu closes before the callback runs, so it stays closed whatever the callback
            // does.
            DropdownMenuItem(
                text = {
                    Text("Gallery")
                },
                onClick = {
                    expanded = false
                    onImageSelected()
                },
                leadingIcon = {
                    Icon(
                        Icons.Default.Photo,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            )

            // checkCameraPermissions is called on every tap, so a permission granted since the
            // last tap is picked up at once.
            DropdownMenuItem(
                text = {
                    Text("Camera")
                },
                onClick = {
                    expanded = false
                    // Open the camera only once permission is granted, otherwise ask for it
                    if (checkCameraPermissions()) {
                        onCameraSelected()
                    } else {
                        onCameraPermissionRequest()
                    }
                },
                leadingIcon = {
                    Icon(
                        Icons.Default.PhotoCamera,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            )
        }
    }
}
