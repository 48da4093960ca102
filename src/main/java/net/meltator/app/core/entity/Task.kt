package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

/**
 * A server-side processing task; result holds the output image URL once it is done and defaults
 * to null, so a reply without it still decodes.
 */
@Serializable
data class Task(
    val id: String,
    val status: TaskStatus,
    val result: String? = null,
)
