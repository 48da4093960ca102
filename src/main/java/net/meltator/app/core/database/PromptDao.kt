/*
 * Defines access to the prompts table: replace-on-conflict inserts, a reactive list and a lookup
 * by id.
 */
package net.meltator.app.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import net.meltator.app.core.entity.Prompt

@Dao
interface PromptDao {
    /**
     * If the prompt's id matches an existing row, that row is replaced. Otherwise a new row is
     * added.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Prompt)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<Prompt>)
    
    /**
     * Sorting by id DESC puts the highest ids first, and with autoincrement keys that means the
     * newest prompts.
     */
    @Query("SELECT * FROM prompts ORDER BY id DESC")
    fun getAll(): Flow<List<Prompt>>
    
    /**
     * Returns null when no prompt has this id.
     */
    @Query("SELECT * FROM prompts WHERE id = :id")
    suspend fun getById(id: Long): Prompt?
    
    @Query("DELETE FROM prompts")
    suspend fun clearAll()
}
