package net.meltator.app.core.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the samples table; an id of 0 lets SQLite assign the next one on insert.
 */
@Entity(tableName = "samples")
data class Sample(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val prompt: String,
    val url: String,
)
