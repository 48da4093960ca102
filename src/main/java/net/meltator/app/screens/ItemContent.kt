/*
 * Renders the file at each lazy-list index as a Photo, with a click callback remembered per file
 * and handler; the index must lie within items.
 */
package net.meltator.app.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import net.meltator.app.core.entity.File

private class ItemContent(private val items: List<File>, private val onClick: ((File) -> Unit)?) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        Photo(file, remember(onClick, file) { { _: File -> onClick?.invoke(file) } })
    }
}
