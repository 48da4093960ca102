package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant changes the expected values.
 */
@Serializable
enum class TaskStatus {
    Pending,
    Done,
}
