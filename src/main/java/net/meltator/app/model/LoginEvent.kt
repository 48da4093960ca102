/*
 * Login screen inputs handled by LoginModel.eventHandler: field edits carry the new value, and the
 * other objects are plain signals.
 */
package net.meltator.app.model

internal sealed class LoginEvent : Event {
    data class EmailChanged(val value: String) : LoginEvent()
    data class CodeChanged(val value: String) : LoginEvent()
    data class AgreeChanged(val value: Boolean) : LoginEvent()
    object Send : LoginEvent()
    object Next : LoginEvent()
    object Back : LoginEvent()
    object Login : LoginEvent()
}
