/*
 * Defines access to the files table: replace-on-conflict inserts, reactive newest-first listings,
 * single-row lookups, paging, deletes and URL updates.
 */
package net.meltator.app.core.database

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import net.meltator.app.core.entity.File

@Dao
interface FileDao {
    /**
     * Because id is the primary key, inserting an existing id replaces the whole row, including
     * its url and created_at.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(file: File)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(files: List<File>)
    
    /**
     * Returns a Flow that emits again whenever the files table changes.
     */
    @Query("SELECT * FROM files ORDER BY created_at DESC")
    fun getAllFiles(): Flow<List<File>>
    
    /**
     * With count 3, the flow emits the three rows with the highest created_at values.
     */
    @Query("SELECT * FROM files ORDER BY created_at DESC LIMIT :count")
    fun getLatest(count: Int): Flow<List<File>>
    
    /**
     * The id is the key, so this returns either one row or null.
     */
    @Query("SELECT * FROM files WHERE id = :id")
    suspend fun getFileById(id: String): File?
    
    @Query("SELECT * FROM files WHERE url = :url")
    suspend fun getFileByUrl(url: String): File?
    
    @Query("SELECT * FROM files ORDER BY created_at ASC")
    fun pagingSource(): PagingSource<Int, File>
    
    /**
     * Deletes every row in files; the table itself remains.
     */
    @Query("DELETE FROM files")
    suspend fun clearAll()
    
    /**
     * Does nothing if no row has this id.
     */
    @Query("DELETE FROM files WHERE id = :id")
    suspend fun deleteById(id: String)
    
    /**
     * Changes only the url, leaving created_at and the list order unchanged.
     */
    @Query("UPDATE files SET url = :url WHERE id = :id")
    suspend fun updateFileUrl(id: String, url: String)
}
