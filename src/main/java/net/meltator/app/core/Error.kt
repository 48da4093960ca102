/*
 * Serializable API error with a code and message, usable as a Result failure.
 */
package net.meltator.app.core

import kotlinx.serialization.Serializable

@Serializable
data class Error(
    var code: String,
    override val message: String,
) : Exception()
