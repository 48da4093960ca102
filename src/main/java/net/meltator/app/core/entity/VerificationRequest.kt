/*
 * Serializable single-field payload carrying just an email string for verification.
 */
package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

@Serializable
data class VerificationRequest(
    val email: String,
)
