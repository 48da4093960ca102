/*
 * Mirrors prompts from a remote service into a local DAO table and reports every outcome as a
 * Result rather than throwing. Reads use only the DAO, while refresh replaces all rows when the
 * remote lastUpdated is newer than the one stored in Config, then records it.
 */
package net.meltator.app.core.repository

import jakarta.inject.Inject
import jakarta.inject.Singleton
import kotlinx.coroutines.flow.first
import net.meltator.app.core.Config
import net.meltator.app.core.database.PromptDao
import net.meltator.app.core.entity.Prompt
import net.meltator.app.core.service.PromptService
import net.meltator.app.core.service.toEntity

@Singleton
class PromptRepository @Inject constructor(
    private val service: PromptService,
    private val promptDao: PromptDao,
    private val config: Config
) {
    suspend fun getAll(): Result<List<Prompt>> {
        return try {
            // Takes the flow's first emission as a one-shot snapshot.
            Result.success(promptDao.getAll().first())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getById(id: Long): Result<Prompt> {
        return try {
            // A missing id makes !! throw, and the catch returns that as a failure.
            Result.success(promptDao.getById(id)!!)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun refresh(): Result<Boolean> {
        try {
            val response = service.getLatest()
            if (response.isSuccess) {
                val data = response.getOrThrow()

                // No stored timestamp counts as 0; equal values, such as 100 and 100, return false
                // with no writes.
                val localLastUpdated: Long = config.promptsLastUpdated.first() ?: 0L
                if (data.lastUpdated > localLastUpdated) {
                    promptDao.clearAll()
                    val entities = data.result.map { it.toEntity() }
                    if (entities.isNotEmpty()) {
                        promptDao.insertAll(entities)
                    }
                    // Saved last, so a throw while writing rows leaves the old timestamp and a
                    // later refresh retries.
                    config.savePromptsLastUpdated(data.lastUpdated)

                    return Result.success(true)
                }

                return Result.success(false)
            }

            return Result.failure(response.exceptionOrNull() ?: Exception("Unknown error"))
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }
}
