/*
 * Holds a serializable prompt and URL pair and converts it into the entity Sample with id 0.
 */
package net.meltator.app.core.service

import kotlinx.serialization.Serializable

@Serializable
data class Sample(val prompt: String, val url: String) {
    fun toEntity(): net.meltator.app.core.entity.Sample {
        return net.meltator.app.core.entity.Sample(
            id = 0,
            prompt = prompt,
            url = url
        )
    }
}
