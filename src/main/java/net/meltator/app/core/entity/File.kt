package net.meltator.app.core.entity

data class File(
    val id: String,
    val url: String,
    val createdAt: Long
)
