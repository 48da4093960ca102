/*
 * Implements FileDao for the files table on the shared Room database. Writes run through
 * performSuspending in a write transaction, and single-row reads run read-only. List queries are
 * wrapped with createFlow on "files", so any committed change to that table re-runs the query and
 * emits a fresh list. Every read rebuilds File(id, url, createdAt) by column name, and every
 * prepared statement is closed in a finally block. The paging source reuses that same row mapping
 * for each LIMIT/OFFSET page.
 */
package net.meltator.app.core.database

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import net.meltator.app.core.entity.File

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class FileDao_Impl(
    private val `__db`: RoomDatabase,
) : FileDao {
    /**
     * Holds the prepared INSERT OR REPLACE statement. Both insert methods use it, so they share
     * the same conflict behaviour.
     */
    private val __insertAdapterOfFile: EntityInsertAdapter<File>

    init {
        this.__insertAdapterOfFile = object : EntityInsertAdapter<File>() {
            protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `files` (`id`,`url`,`created_at`) VALUES (?,?,?)"

            // Bind positions start at 1 and must follow the column order in createQuery: id, url,
            // then created_at.
            protected override fun bind(statement: SQLiteStatement, entity: File) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.url)
                statement.bindLong(3, entity.createdAt)
            }
        }
    }

    /**
     * The arguments mean read-only false and in-transaction true, so the write happens inside a
     * single transaction.
     */
    public override suspend fun insert(file: File): Unit {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfFile.insert(_connection, file)
        }
    }

    public override suspend fun insertAll(files: List<File>): Unit {
        // All rows go into one transaction, so a failure part way through commits none of them. A
        // later row with the same id replaces an earlier one.
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfFile.insert(_connection, files)
        }
    }

    public override fun getAllFiles(): Flow<List<File>> {
        val _sql: String = "SELECT * FROM files ORDER BY created_at DESC"
        // The query re-runs whenever a write to "files" is recorded, and each run emits a whole
        // new list.
        return createFlow(__db, false, arrayOf("files")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are looked up once by name. This keeps the mapping correct even
                // if SELECT * returns columns in a different order, and throws if a column is
                // missing.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _result: MutableList<File> = mutableListOf()
                // step() returns false after the last row, so an empty table gives an empty list
                // rather than null.
                while (_stmt.step()) {
                    val _item: File
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = File(_tmpId,_tmpUrl,_tmpCreatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally frees the statement even when reading a row throws.
                _stmt.close()
            }
        }
    }

    public override fun getLatest(count: Int): Flow<List<File>> {
        // SQLite treats a negative LIMIT as having no bound. A count of -1 therefore returns all
        // rows, and 0 returns an empty list.
        val _sql: String = "SELECT * FROM files ORDER BY created_at DESC LIMIT ?"
        return createFlow(__db, false, arrayOf("files")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The Int count is widened to Long because SQLite binds integers as 64-bit values.
                _stmt.bindLong(_argIndex, count.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _result: MutableList<File> = mutableListOf()
                while (_stmt.step()) {
                    val _item: File
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = File(_tmpId,_tmpUrl,_tmpCreatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileById(id: String): File? {
        val _sql: String = "SELECT * FROM files WHERE id = ?"
        // Runs read-only and outside a transaction. It is a one-time read, not a Flow.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _result: File?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _result = File(_tmpId,_tmpUrl,_tmpCreatedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileByUrl(url: String): File? {
        val _sql: String = "SELECT * FROM files WHERE url = ?"
        // The url column is not unique. If several rows share a url, this returns whichever one
        // SQLite yields first, because the query sets no order.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, url)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _result: File?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _result = File(_tmpId,_tmpUrl,_tmpCreatedAt)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun pagingSource(): PagingSource<Int, File> {
        // Pages run oldest first, the reverse of getAllFiles and getLatest.
        val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM files ORDER BY created_at ASC")
        // Registering "files" makes the source invalidate itself when that table changes, so the
        // pager reloads.
        return object : LimitOffsetPagingSource<File>(_rawQuery, __db, "files") {
            // limitOffsetQuery is the base query with the page's LIMIT and OFFSET added. Its
            // binding function must fill those values before the first step().
            protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<File> {
                return performSuspending(__db, true, false) { _connection ->
                    val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
                    limitOffsetQuery.getBindingFunction().invoke(_stmt)
                    try {
                        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                        val _result: MutableList<File> = mutableListOf()
                        while (_stmt.step()) {
                            val _item: File
                            val _tmpId: String
                            _tmpId = _stmt.getText(_columnIndexOfId)
                            val _tmpUrl: String
                            _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                            val _tmpCreatedAt: Long
                            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                            _item = File(_tmpId,_tmpUrl,_tmpCreatedAt)
                            _result.add(_item)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
                }
            }
        }
    }

    public override suspend fun clearAll() {
        val _sql: String = "DELETE FROM files"
        // One statement inside a write transaction. Observers of the files table are notified
        // after it commits.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteById(id: String) {
        val _sql: String = "DELETE FROM files WHERE id = ?"
        // Binds the id to the single placeholder and runs the delete once.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun updateFileUrl(id: String, url: String) {
        val _sql: String = "UPDATE files SET url = ? WHERE id = ?"
        // Updates the url of the row with the given id inside a write transaction.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Placeholder 1 is the SET value and placeholder 2 is the WHERE id, matching their
                // order in the SQL. Swapping them would look up a row by its url instead.
                _stmt.bindText(_argIndex, url)
                _argIndex = 2
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * No type converters are needed because every File field maps to a native SQLite TEXT or
     * INTEGER.
     */
    public companion object {
        public val requiredConverters: List<KClass<*>>
            get() {
                return emptyList()
            }
    }
}
