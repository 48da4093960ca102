/*
 * Copies the current sample's prompt to the clipboard as plain text, then reports the copy to the
 * model.
 */
package net.meltator.app.screens

import android.content.ClipData

import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

import net.meltator.app.model.SampleEvent
import net.meltator.app.model.SampleModel
import net.meltator.app.model.SampleState

internal suspend fun copySampleToClipboard(
    clipboard: Clipboard,
    viewModel: SampleModel,
    state: State<SampleState>
) {
    val sample = state.value.sample
    // If there is no sample, null is passed as the text.
    val clipData = ClipData.newPlainText("text", sample?.prompt)
    clipboard.setClipEntry(ClipEntry(clipData))
    // This runs only after setClipEntry returns, so a throwing clipboard call emits no Copied
    // event.
    viewModel.emit(SampleEvent.Copied)
}
