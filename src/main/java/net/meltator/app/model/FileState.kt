/*
 * Holds the file screen's data: the loaded files, plus flags for a running load and a running
 * cleanup.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.File

data class FileState(
    val files: List<File> = emptyList(),
    val isLoading: Boolean = false,
    val isCleaning: Boolean = false
) : State
