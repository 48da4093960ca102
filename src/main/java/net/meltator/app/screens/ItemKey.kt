/*
 * Maps a lazy-list index to the key of the file at that position.
 */
package net.meltator.app.screens

import net.meltator.app.core.entity.File

private class ItemKey(private val key: (File) -> Any?, private val items: List<File>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
