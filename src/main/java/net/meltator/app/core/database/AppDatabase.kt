/*
 * Declares the Room database over the samples, files and prompts tables at schema version 1, and
 * exposes one abstract accessor for each table's DAO.
 */
package net.meltator.app.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Prompt
import net.meltator.app.core.entity.Sample

@Database(
    entities = [
        Sample::class,
        File::class,
        Prompt::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sampleDao(): SampleDao
    abstract fun fileDao(): FileDao
    abstract fun promptDao(): PromptDao
}
