/*
 * Implements PromptDao on the Room database's prompts table. Writes (insert, insertAll and
 * clearAll) run through performSuspending on a writable connection inside a transaction, and both
 * inserts share the one adapter built in init. getById reads once on a read-only connection, while
 * getAll returns a Flow that stays live. Each query prepares a statement, maps the rows to Prompt
 * by column name and closes the statement in finally, even when the mapping throws.
 */
package net.meltator.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import net.meltator.app.core.entity.Prompt
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "WRONG_CONTEXT_RECEIVER_WARNING")
public class PromptDao_Impl(
  __db: RoomDatabase,
) : PromptDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPrompt: EntityInsertAdapter<Prompt>
  init {
    this.__db = __db
    // OR REPLACE matches the DAO's conflict strategy: an existing id has its row overwritten.
    this.__insertAdapterOfPrompt = object : EntityInsertAdapter<Prompt>() {
      // An id of 0 is turned into NULL so that SQLite assigns a new row id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `prompts` (`id`,`prompt`) VALUES (nullif(?, 0),?)"

      // Placeholders are 1-based and follow the column list of createQuery: id first, then the
      // prompt text.
      protected override fun bind(statement: SQLiteStatement, entity: Prompt) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.prompt)
      }
    }
  }

  /**
   * The row id that SQLite assigns is not returned, since this returns Unit.
   */
  public override suspend fun insert(item: Prompt): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPrompt.insert(_connection, item)
  }

  /**
   * All items go in one transaction, and an empty list writes nothing.
   */
  public override suspend fun insertAll(items: List<Prompt>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPrompt.insert(_connection, items)
  }

  public override fun getAll(): Flow<List<Prompt>> {
    // The highest id comes first.
    val _sql: String = "SELECT * FROM prompts ORDER BY id DESC"
    // Watches the prompts table and re-runs the query after each change to it.
    return createFlow(__db, false, arrayOf("prompts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name rather than by position, so a missing column throws
        // instead of being misread.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
        val _result: MutableList<Prompt> = mutableListOf()
        while (_stmt.step()) {
          val _item: Prompt
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPrompt: String
          _tmpPrompt = _stmt.getText(_columnIndexOfPrompt)
          _item = Prompt(_tmpId,_tmpPrompt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): Prompt? {
    val _sql: String = "SELECT * FROM prompts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
        // Only the first row is read, and since id is the primary key there is at most one; no
        // match gives null.
        val _result: Prompt?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPrompt: String
          _tmpPrompt = _stmt.getText(_columnIndexOfPrompt)
          _result = Prompt(_tmpId,_tmpPrompt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one transaction, and the change to the table makes getAll's Flow run its
   * query again.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM prompts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Prompt has only a Long and a String field, so no type converters are needed.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
