/*
 * Wraps the authentication service and keeps the shared session in step with it. Credentials are
 * saved to the session only after a successful login, and the session is cleared only after a
 * successful logout. Exceptions from either call come back as a failed Result instead of being
 * thrown.
 */
package net.meltator.app.core.repository

import jakarta.inject.Inject
import jakarta.inject.Singleton
import net.meltator.app.core.Session
import net.meltator.app.core.entity.Credentials
import net.meltator.app.core.service.AuthenticationService

@Singleton
class AuthenticationRepository @Inject constructor(
    private val service: AuthenticationService,
    private val session: Session
) {
    suspend fun login(email: String, code: String): Result<Credentials> {
        return try {
            service.login(email, code).onSuccess { credentials ->
                session.saveCredentials(credentials)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike login and logout, this does not catch exceptions: any exception thrown by
     * service.send reaches the caller.
     */
    suspend fun send(email: String): Result<Unit> {
        return service.send(email)
    }

    suspend fun logout(): Result<Unit> {
        return try {
            service.logout().onSuccess { session.clearSession() }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
