/*
 * Serializable subscription tiers, encoded by name; Free is the only one.
 */
package net.meltator.app.core.entity

import kotlinx.serialization.Serializable

@Serializable
enum class SubscribeLevel {
    Free,
}
