/*
 * Profile screen inputs: Load, Refresh and Logout carry no data.
 */
package net.meltator.app.model

sealed class ProfileEvent : Event {
    object Load : ProfileEvent()
    object Refresh : ProfileEvent()
    object Logout : ProfileEvent()
}
