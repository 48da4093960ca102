/*
 * Defines access to the samples table: replace-on-conflict inserts, a Flow listing ordered by id
 * descending, and a lookup by id.
 */
package net.meltator.app.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import net.meltator.app.core.entity.Sample

@Dao
interface SampleDao {
    /**
     * A sample whose id is already stored replaces the old row, including its prompt and url.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Sample)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<Sample>)
    
    /**
     * Highest ids come first. The Flow emits again whenever the samples table changes.
     */
    @Query("SELECT * FROM samples ORDER BY id DESC")
    fun getAll(): Flow<List<Sample>>
    
    /**
     * The result is nullable, so a missing id gives null rather than an exception.
     */
    @Query("SELECT * FROM samples WHERE id = :id")
    suspend fun getById(id: Long): Sample?
    
    @Query("DELETE FROM samples")
    suspend fun clearAll()
}
