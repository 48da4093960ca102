/*
 * Stores two timestamps, one for samples and one for prompts, in a Preferences DataStore file
 * named "config". Each timestamp is read as a Flow that emits null until a value has been saved.
 * It is written by a suspend save method. Composables reach the injected instance through
 * LocalConfig.
 */
package net.meltator.app.core

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import jakarta.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class Config @Inject constructor(@ApplicationContext val context: Context) {
    companion object {
        /**
         * The delegate lives in the companion, so every Config uses the same DataStore for this
         * file.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
            name = "config"
        )

        val SAMPLE_LAST_UPDATED = longPreferencesKey("sample_last_updated")
        /**
         * The stored key string differs from the property name, and changing it would lose values
         * already saved.
         */
        val PROMPTS_LAST_UPDATED = longPreferencesKey("suggestion_last_updated")
    }

    val sampleLastUpdated: Flow<Long?> = context.dataStore.data.map { preferences ->
        preferences[SAMPLE_LAST_UPDATED]
    }

    suspend fun saveSampleLastUpdated(value: Long) {
        context.dataStore.edit { preferences ->
            preferences[SAMPLE_LAST_UPDATED] = value
        }
    }

    val promptsLastUpdated: Flow<Long?> = context.dataStore.data.map { preferences ->
        preferences[PROMPTS_LAST_UPDATED]
    }

    suspend fun savePromptsLastUpdated(value: Long) {
        context.dataStore.edit { preferences ->
            preferences[PROMPTS_LAST_UPDATED] = value
        }
    }
}

/**
 * Has no default value, so reading it in a composition with no provider throws.
 */
val LocalConfig =
    staticCompositionLocalOf<Config> { error("Config not initialized") }
