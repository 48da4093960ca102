/*
 * Hilt module that makes each DAO of the singleton-scoped AppDatabase injectable; each provider
 * only calls the matching accessor on the injected database.
 */
package net.meltator.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import net.meltator.app.core.database.AppDatabase
import net.meltator.app.core.database.FileDao
import net.meltator.app.core.database.PromptDao
import net.meltator.app.core.database.SampleDao

@Module
@InstallIn(SingletonComponent::class)
object DaoModule {

    /**
     * No scope annotation, so every injection point calls the accessor again.
     */
    @Provides
    fun providesSampleDao(database: AppDatabase): SampleDao = database.sampleDao()

    @Provides
    fun providesFileDao(database: AppDatabase): FileDao = database.fileDao()

    @Provides
    fun providesPromptDao(database: AppDatabase): PromptDao = database.promptDao()
}
