package net.meltator.app.core

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Any read with no provided Session fails at once with this message.
 */
val LocalSession = staticCompositionLocalOf<Session> { error("Session not initialized") }
