/*
 * Editor State in which every field has a default, so EditorState() yields an empty prompt, no
 * current file and both flags false.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Prompt

data class EditorState(
    val currentFile: File? = null,
    val recentFiles: List<File> = emptyList(),
    val isSaving: Boolean = false,
    val isPending: Boolean = false,
    val prompt: String = "",
    val prompts: List<Prompt> = emptyList(),
) : State
