/*
 * Gives suspend access to stored samples and refreshes them from the remote service, wrapping each
 * result in a Result. Refresh compares the remote lastUpdated with the value in Config, then
 * replaces the local table and saves the new value last.
 */
package net.meltator.app.core.repository

import jakarta.inject.Inject
import jakarta.inject.Singleton
import kotlinx.coroutines.flow.first
import net.meltator.app.core.Config
import net.meltator.app.core.database.SampleDao
import net.meltator.app.core.entity.Sample
import net.meltator.app.core.service.SampleService

@Singleton
class SampleRepository @Inject constructor(
    private val service: SampleService,
    private val sampleDao: SampleDao,
    private val config: Config
) {

    /**
     * Only the first emission of the DAO flow is read, which gives a one-time snapshot, and any
     * exception becomes a failure.
     */
    suspend fun getAll(): Result<List<Sample>> = try {
        Result.success(sampleDao.getAll().first())
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getById(id: Long): Result<Sample> = try {
        // A missing row makes !! throw NullPointerException, and the catch turns that into a
        // failure.
        Result.success(sampleDao.getById(id)!!)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun refresh(): Result<Boolean> {
        return try {
            // 獲取最新的 sample list
            val response = service.getLatest()
            if (response.isFailure) {
                // A failed fetch returns early with its own exception, or with a generic one if it
                // has none.
                return Result.failure(response.exceptionOrNull() ?: Exception("Unknown error"))
            }
            val latest = response.getOrThrow()

            // 讀取本地的版本號
            val lastUpdated = config.sampleLastUpdated.first() ?: 0L

            // 比較版本號，如果最新的版本號小等於本地版本號，則不需要更新
            if (latest.lastUpdated <= lastUpdated) {
                // A missing local value counts as 0, so any positive remote value triggers an
                // update; equal values such as 5 and 5 return false with no writes.
                return Result.success(false)
            }

            // 清空本地資料
            sampleDao.clearAll()

            // 將最新的 sample list 存到本地
            val samples = latest.result.map { it.toEntity() }
            // An empty remote list still leaves the table cleared; only the insert is skipped.
            if (samples.isNotEmpty()) {
                sampleDao.insertAll(samples)
            }

            // 更新本地版本號
            config.saveSampleLastUpdated(latest.lastUpdated)

            // An exception in the clear, insert or save steps gives a failure instead, and the
            // stored version stays old unless the save itself ran.
            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
