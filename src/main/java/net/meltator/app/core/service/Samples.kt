/*
 * Serializable wrapper pairing a list of Sample results with a timestamp.
 */
package net.meltator.app.core.service

import kotlinx.serialization.Serializable

@Serializable
data class Samples(
    val result: List<Sample>,
    val lastUpdated: Long,
)
