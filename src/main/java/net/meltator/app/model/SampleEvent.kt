/*
 * Sample screen inputs, either opening a sample by id or a copy action.
 */
package net.meltator.app.model

sealed class SampleEvent : Event {
    data class Open(val id: Long) : SampleEvent()
    object Copied : SampleEvent()
}
