/*
 * Makes Coil's process-wide loader injectable, so injected code and Coil's singleton APIs share
 * one loader and its caches.
 */
package net.meltator.app.di

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import jakarta.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ImageModule {

    @Provides
    @Singleton
    fun provideImageLoader(@ApplicationContext context: Context): ImageLoader {
        // Returns the loader that App.newImageLoader builds on first use.
        return SingletonImageLoader.get(context)
    }
}
