/*
 * Implements SampleDao with Room for the samples table. Both insert methods reuse one insert
 * adapter inside a write transaction. Each read prepares a statement, looks up column indexes,
 * maps rows into Sample objects and closes the statement in a finally block. getAll returns a Flow
 * that runs its query again whenever the samples table is written, while the other methods are
 * one-shot suspend calls.
 */
package net.meltator.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import net.meltator.app.core.entity.Sample
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "WRONG_CONTEXT_RECEIVER_WARNING")
public class SampleDao_Impl(
  __db: RoomDatabase,
) : SampleDao {
  /**
   * The database every query runs through, assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once and shared by insert and insertAll, so both bind the same three columns in the same
   * order.
   */
  private val __insertAdapterOfSample: EntityInsertAdapter<Sample>
  init {
    this.__db = __db
    // OR REPLACE, as the DAO declares, overwrites a row whose id already exists.
    this.__insertAdapterOfSample = object : EntityInsertAdapter<Sample>() {
      // An id of 0 is turned into NULL so that SQLite assigns a new row id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `samples` (`id`,`prompt`,`url`) VALUES (nullif(?, 0),?,?)"

      // Indexes 1 to 3 match the column order in createQuery, so the id reaches nullif and any
      // nonzero id targets that row.
      protected override fun bind(statement: SQLiteStatement, entity: Sample) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.prompt)
        statement.bindText(3, entity.url)
      }
    }
  }

  /**
   * The flags open a writable connection (not read-only) and wrap the insert in a transaction.
   */
  public override suspend fun insert(item: Sample): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSample.insert(_connection, item)
  }

  /**
   * All items go in one transaction. A duplicate id replaces the row before it, and an empty list
   * writes nothing.
   */
  public override suspend fun insertAll(items: List<Sample>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSample.insert(_connection, items)
  }

  /**
   * Room watches the samples table, so each write emits a fresh list with the highest id first,
   * for example ids 1, 2, 3 come out as 3, 2, 1.
   */
  public override fun getAll(): Flow<List<Sample>> {
    val _sql: String = "SELECT * FROM samples ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("samples")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up once, before any row is read, and a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _result: MutableList<Sample> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: Sample
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPrompt: String
          _tmpPrompt = _stmt.getText(_columnIndexOfPrompt)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          _item = Sample(_tmpId,_tmpPrompt,_tmpUrl)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only and outside a transaction.
   */
  public override suspend fun getById(id: Long): Sample? {
    val _sql: String = "SELECT * FROM samples WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPrompt: Int = getColumnIndexOrThrow(_stmt, "prompt")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _result: Sample?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPrompt: String
          _tmpPrompt = _stmt.getText(_columnIndexOfPrompt)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          _result = Sample(_tmpId,_tmpPrompt,_tmpUrl)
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
   * Deletes every row in one write transaction, and any getAll collectors then receive an empty
   * list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM samples"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step runs the DELETE because the statement returns no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because the mapping uses only built-in column types.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
