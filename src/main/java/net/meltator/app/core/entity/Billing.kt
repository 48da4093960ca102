/*
 * A serializable record that pairs a string id with an integer cost and a Long creation time.
 */
package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

@Serializable
data class Billing(
	val id: String,
	val cost: Int,
	val createdAt: Long
)
