/*
 * Application class that Hilt bootstraps and that also serves as Coil's singleton image loader
 * factory, so the first request for the shared loader builds it here.
 */
package net.meltator.app.di

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache
import coil3.request.crossfade
import dagger.hilt.android.HiltAndroidApp
import net.meltator.app.Define

@HiltAndroidApp
class App : Hilt_App(), SingletonImageLoader.Factory {

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Coil calls this once per process; the disk cache sits in a Define.CACHE_DIR subfolder of
     * cacheDir, which the system may clear when storage runs low.
     */
    override fun newImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context)
            .crossfade(true)
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.25) // Use 25% of memory
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve(Define.CACHE_DIR))
                    .maxSizePercent(0.1) // Use 10% of disk space
                    .build()
            }
            .build()
    }
}
