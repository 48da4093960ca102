/*
 * Maps a lazy-list index to the content type of the file at that index.
 */
package net.meltator.app.screens

import net.meltator.app.core.entity.File

private class ItemContentType(private val contentType: (File) -> Any?, private val items: List<File>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
