/*
 * Holds a token response, and each property maps to the snake_case key named in its SerialName,
 * for example accessToken to access_token.
 */
package net.meltator.app.core.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
    @SerialName("token_type")
	val tokenType: String,

    @SerialName("access_token")
	val accessToken: String,

    @SerialName("refresh_token")
	val refreshToken: String,

    @SerialName("expires_in")
	val expiresIn: Long,
)
