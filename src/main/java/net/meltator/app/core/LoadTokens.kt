/*
 * Builds the bearer pair from the first stored session values, with empty strings for missing
 * tokens.
 */
package net.meltator.app.core

import io.ktor.client.plugins.auth.providers.BearerTokens
import kotlinx.coroutines.flow.first

suspend fun Http.loadTokens() : BearerTokens {
    return BearerTokens(
        accessToken = session.accessToken.first() ?: "",
        refreshToken = session.refreshToken.first() ?: "",
    )
}
