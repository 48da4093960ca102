/*
 * Serializable payload holding the prompt texts and a last-updated number.
 */
package net.meltator.app.core.service

import kotlinx.serialization.Serializable

@Serializable
data class Prompts(val result: List<String>, val lastUpdated: Long)
