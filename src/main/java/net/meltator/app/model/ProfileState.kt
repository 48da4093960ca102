/*
 * Immutable profile screen state, which starts with no user and no refresh running.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.User

data class ProfileState(
    val user: User? = null,
    val isRefreshing: Boolean = false,
) : State
