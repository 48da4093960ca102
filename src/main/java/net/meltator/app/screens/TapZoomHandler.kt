/*
 * Handles double taps by stepping the shared zoom scale through 2, 3 and back to 1, and shifting
 * the pan offset by the tap's distance from centre times the relative scale change.
 */
package net.meltator.app.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapZoomHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { tapOffset ->
                val newScale = when {
                    scale.floatValue < 1.5f -> 2f
                    scale.floatValue < 2.5f -> 3f
                    else -> 1f
                }
                val center = Offset(size.width / 2f, size.height / 2f)
                val factor = (newScale / scale.floatValue) - 1f
                val diff = tapOffset - center
                offset.value = offset.value - diff * factor
                scale.floatValue = newScale
                if (newScale == 1f) offset.value = Offset.Zero
            }
        )
    }
}
