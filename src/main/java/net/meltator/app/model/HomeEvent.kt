/*
 * Home screen events: Load and Refresh, neither carrying data.
 */
package net.meltator.app.model

sealed class HomeEvent : Event {
    object Load : HomeEvent()
    object Refresh : HomeEvent()
}
