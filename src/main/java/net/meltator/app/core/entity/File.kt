/*
 * A Room entity for the files table, keyed by a string id, whose createdAt property is stored in
 * the created_at column.
 */
package net.meltator.app.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "files")
data class File(
    @PrimaryKey val id: String,
    val url: String,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
