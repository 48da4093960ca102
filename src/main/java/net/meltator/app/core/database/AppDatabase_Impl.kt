/*
 * Concrete Room database that builds the schema, checks it on open and hands out DAO
 * implementations. On first open Room calls createAllTables to build the three tables plus the
 * room_master_table identity row. On every open, onValidateSchema compares the live tables with
 * the expected column layout, and onOpen starts the invalidation tracker. That tracker is what
 * lets DAO flows re-emit after writes to "samples", "files" or "prompts". Each DAO is created
 * lazily from this same instance, so every caller shares one DAO object per table.
 */
package net.meltator.app.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
class AppDatabase_Impl : AppDatabase() {
    /**
     * Built on first access and then cached. The DAO holds this database, so it uses the same
     * connections and invalidation tracker as every other DAO.
     */
    private val _sampleDao: Lazy<SampleDao> = lazy {
        SampleDao_Impl(this)
    }

    private val _fileDao: Lazy<FileDao> = lazy {
        FileDao_Impl(this)
    }

    private val _promptDao: Lazy<PromptDao> = lazy {
        PromptDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The first hash string is the same value that createAllTables writes into
        // room_master_table. Room compares the two on open, so changing one without the other
        // makes Room treat the schema as changed.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
                "a4befacb37213f8e24777933f758898f", "187d06b22303c60500ec537beab06593") {
            // Uses IF NOT EXISTS, so running this on a database that already has these tables
            // leaves their rows untouched.
            public override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `samples` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prompt` TEXT NOT NULL, `url` TEXT NOT NULL)")
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `files` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `prompts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prompt` TEXT NOT NULL)")
                // The master table holds a single row under a fixed key. INSERT OR REPLACE
                // therefore overwrites the stored hash rather than adding a second row.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4befacb37213f8e24777933f758898f')")
            }

            // Drops only the three entity tables and keeps room_master_table. A later
            // createAllTables rewrites the hash row anyway.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `samples`")
                connection.execSQL("DROP TABLE IF EXISTS `files`")
                connection.execSQL("DROP TABLE IF EXISTS `prompts`")
            }

            // Left empty, so nothing such as seed data or triggers runs after the tables are
            // created.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // The invalidation tracker must be set up on each open, or Flow queries would never
            // learn of writes and would stop re-emitting.
            public override fun onOpen(connection: SQLiteConnection) {
                this@AppDatabase_Impl.internalInitInvalidationTracker(connection)
            }

            // Clears any FTS sync triggers before a migration runs.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Runs the three table checks in order and returns at the first mismatch, so the error
            // names only one table. It returns success only when all three match.
            public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val _columnsSamples: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Arguments are name, SQL type, not-null and primary-key position. For example,
                // "id" is INTEGER, NOT NULL and the first key column, while "prompt" uses 0
                // because it is not part of the key.
                _columnsSamples.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSamples.put("prompt", Column("prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSamples.put("url", Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSamples: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSamples: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSamples: TableInfo = TableInfo("samples", _columnsSamples, _foreignKeysSamples, _indicesSamples)
                // Reads the actual column, foreign-key and index layout of "samples" from the open
                // connection.
                val _existingSamples: TableInfo = read(connection, "samples")
                // Compares names, types, nullability and key positions. A nullable or missing
                // column turns the result into false.
                if (!_infoSamples.equals(_existingSamples)) {
                    // The message shows both the expected and the found layout side by side to
                    // help debug the mismatch.
                    return ValidationResult(false,
                            "samples(net.meltator.app.core.entity.Sample).\n Expected:\n" + _infoSamples +
                            "\n Found:\n" + _existingSamples)
                }
                val _columnsFiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsFiles.put("id", Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFiles.put("url", Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The Kotlin field createdAt is stored under the column name created_at.
                _columnsFiles.put("created_at", Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesFiles: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoFiles: TableInfo = TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles)
                val _existingFiles: TableInfo = read(connection, "files")
                if (!_infoFiles.equals(_existingFiles)) {
                    return ValidationResult(false,
                            "files(net.meltator.app.core.entity.File).\n Expected:\n" + _infoFiles +
                            "\n Found:\n" + _existingFiles)
                }
                val _columnsPrompts: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsPrompts.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPrompts.put("prompt", Column("prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPrompts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesPrompts: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoPrompts: TableInfo = TableInfo("prompts", _columnsPrompts, _foreignKeysPrompts,
                        _indicesPrompts)
                val _existingPrompts: TableInfo = read(connection, "prompts")
                if (!_infoPrompts.equals(_existingPrompts)) {
                    return ValidationResult(false,
                            "prompts(net.meltator.app.core.entity.Prompt).\n Expected:\n" + _infoPrompts +
                            "\n Found:\n" + _existingPrompts)
                }
                // Reached only when all three tables match, so no error message is attached.
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * There are no shadow tables and no views. The tracker therefore watches only the three real
     * tables named here.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "samples", "files", "prompts")
    }

    /**
     * The false argument tells the clear that there are no foreign keys to handle. All rows in the
     * three tables are deleted.
     */
    public override fun clearAllTables() {
        super.performClear(false, "samples", "files", "prompts")
    }

    /**
     * Each DAO implementation reports its converters, and FileDao_Impl reports an empty list.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(SampleDao::class, SampleDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(FileDao::class, FileDao_Impl.requiredConverters)
        _typeConvertersMap.put(PromptDao::class, PromptDao_Impl.requiredConverters)
        return _typeConvertersMap
    }

    /**
     * The set is empty, so no auto-migration spec classes are needed.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * The list is empty, so moving past schema version 1 needs migrations supplied elsewhere.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each call returns the same lazily built instance.
     */
    public override fun sampleDao(): SampleDao = _sampleDao.value

    public override fun fileDao(): FileDao = _fileDao.value

    public override fun promptDao(): PromptDao = _promptDao.value
}
