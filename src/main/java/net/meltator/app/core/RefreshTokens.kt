/*
 * Renews the token pair when the bearer provider sees a 401, saving new credentials to the session
 * and returning them for the retry.
 */
package net.meltator.app.core

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams
import kotlinx.coroutines.flow.first

suspend fun Http.refreshTokens(params: RefreshTokensParams): BearerTokens? {
    val refreshToken = session.refreshToken.first()
    // With no refresh token the stored tokens are wiped, and null leaves the 401 for the caller.
    if (refreshToken.isNullOrEmpty()) {
        session.clearTokens()
        return null
    }
    val refreshResult = authService.refreshToken(refreshToken)
    if (refreshResult.isSuccess) {
        val credentials = refreshResult.getOrNull()!!
        session.saveCredentials(credentials)
        return BearerTokens(
            accessToken = credentials.accessToken,
            refreshToken = credentials.refreshToken
        )
    } else if (refreshResult.isFailure) {
        val error = refreshResult.exceptionOrNull()!!
        // Only an unauthorized code ends the session; other failures keep the stored pair for a
        // later try.
        if (error is Error && error.code == "unauthorized") {
            session.clearTokens()
            return null
        } else {
            // just return current tokens
            return BearerTokens(
                session.accessToken.first() ?: "",
                session.refreshToken.first() ?: ""
            )
        }
    }
    return BearerTokens("", "")
}
