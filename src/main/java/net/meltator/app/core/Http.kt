package net.meltator.app.core

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Read without a provider above it, this throws instead of supplying a default.
 */
val LocalHttpClient =
    staticCompositionLocalOf<Http> { error("Http client not initialized") }
