/*
 * Exposes the current user by passing the service's Result straight through, with no caching or
 * error handling.
 */
package net.meltator.app.core.repository

import jakarta.inject.Inject
import jakarta.inject.Singleton
import net.meltator.app.core.entity.User
import net.meltator.app.core.service.UserService

@Singleton
class UserRepository @Inject constructor(
    private val service: UserService
) {

    suspend fun getUser(): Result<User> {
        return service.getUser()
    }
}
