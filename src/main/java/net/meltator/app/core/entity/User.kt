/*
 * Immutable serializable user record combining account status, credit count, subscription level
 * and several Long-valued date fields.
 */
package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val uid: String,
    val email: String,
    val status: UserStatus,
    val credits: Int,
    val subLevel: SubscribeLevel,
    val subDate: Long,
    val nextResetDate: Long,
    val updatedAt: Long,
    val createdAt: Long,
)
