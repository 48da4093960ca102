/*
 * Persists the signed-in user and the token pair in a preferences DataStore named session, and
 * exposes each value as a Flow that emits again on every change. Writers store the user as JSON
 * and the expiry as an absolute epoch-millisecond time, which shouldRefreshToken compares with the
 * clock. clearTokens drops only the token keys, while clearSession and clear wipe the whole store,
 * user included.
 */
package net.meltator.app.core

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import net.meltator.app.core.entity.Credentials
import net.meltator.app.core.entity.User
import androidx.compose.runtime.staticCompositionLocalOf

class Session @Inject constructor(
    @ApplicationContext val context: Context
) {
    companion object {
        /**
         * The delegate sits in the companion so every Session uses one DataStore per process;
         * DataStore allows only one active instance per file.
         */
        private val Context.dataStore by preferencesDataStore("session")
        val USER = stringPreferencesKey("user")
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        /**
         * Despite the key name, both token writers store an absolute expiry time here, not a
         * duration.
         */
        val EXPIRES_IN = longPreferencesKey("expires_in")
    }

    /**
     * A missing or empty access token counts as logged out; the expiry is not checked.
     */
    val logged: Flow<Boolean> = context.dataStore.data.map { preferences ->
        val accessToken = preferences.get(ACCESS_TOKEN)
        accessToken?.isNotEmpty() ?: false
    }

    val user: Flow<User?> = context.dataStore.data.map { preferences ->
        val encoded = preferences[USER].orEmpty()
        // A missing user entry or malformed JSON yields null instead of an error.
        if (encoded.isEmpty()) {
            null
        } else {
            try {
                Json.decodeFromString<User>(encoded)
            } catch (_: Exception) {
                null
            }
        }
    }.catch {
        emit(null)
    }

    val accessToken: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[ACCESS_TOKEN]
    }

    val refreshToken: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[REFRESH_TOKEN]
    }

    val expiresIn: Flow<Long?> = context.dataStore.data.map { preferences ->
        preferences[EXPIRES_IN]
    }

    /**
     * Only an IOException from the write is caught; a serialization failure from encodeToString
     * propagates.
     */
    suspend fun save(user: User): Result<Unit> = try {
        val encoded = Json.encodeToString(user)
        context.dataStore.edit { preferences ->
            preferences[USER] = encoded
        }
        Result.success(Unit)
    } catch (e: IOException) {
        Result.failure(e)
    }

    /**
     * expiresIn is in seconds: a value of 3600 saved at 1,000,000 ms stores 4,600,000.
     */
    suspend fun saveTokens(accessToken: String, refreshToken: String, expiresIn: Long) {
        // Stored as an absolute expiry time in milliseconds
        val expiredAt = System.currentTimeMillis() + (expiresIn * 1000)
        context.dataStore.edit { preferences ->
            preferences[ACCESS_TOKEN] = accessToken
            preferences[REFRESH_TOKEN] = refreshToken
            preferences[EXPIRES_IN] = expiredAt
        }
    }

    /**
     * Leaves the refresh token and the stored expiry untouched.
     */
    suspend fun updateAccessToken(accessToken: String) {
        context.dataStore.edit { preferences ->
            preferences[ACCESS_TOKEN] = accessToken
        }
    }

    suspend fun shouldRefreshToken(): Boolean {
        // With no stored expiry the fallback 0 makes this always true; an expiry at now + 240,000
        // ms returns true, and one at now + 600,000 ms returns false.
        val savedExpiresIn = expiresIn.first() ?: 0L
        val currentTime = System.currentTimeMillis()
        // Refresh once the token is within five minutes of expiring
        return currentTime + 300_000 >= savedExpiresIn
    }

    /**
     * The user entry is kept; only the three token keys are removed.
     */
    suspend fun clearTokens() {
        context.dataStore.edit { preferences ->
            preferences.remove(ACCESS_TOKEN)
            preferences.remove(REFRESH_TOKEN)
            preferences.remove(EXPIRES_IN)
        }
    }

    /**
     * Reads one snapshot, giving the same value as refreshToken.first().
     */
    suspend fun getRefreshToken(): String? {
        return context.dataStore.data.first()[REFRESH_TOKEN]
    }

    /**
     * Same seconds-to-epoch conversion as saveTokens, with all three values taken from the
     * credentials.
     */
    suspend fun saveCredentials(credentials: Credentials) {
        val expirationTime = System.currentTimeMillis() + (credentials.expiresIn * 1000)
        context.dataStore.edit { preferences ->
            preferences[ACCESS_TOKEN] = credentials.accessToken
            preferences[REFRESH_TOKEN] = credentials.refreshToken
            preferences[EXPIRES_IN] = expirationTime
        }
    }

    suspend fun clearSession() {
        // Removes every key, including the user; write errors propagate, unlike in clear.
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    /**
     * Same wipe as clearSession, but an IOException becomes a failed Result.
     */
    suspend fun clear(): Result<Unit> = try {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
        Result.success(Unit)
    } catch (e: IOException) {
        Result.failure(e)
    }
}

val LocalSession = staticCompositionLocalOf<Session> { error("Session not initialized") }
