/*
 * Login screen state that LoginModel replaces by copy, with derived flags for when sending or
 * logging in is allowed.
 */
package net.meltator.app.model

internal data class LoginState(
    val email: String,
    val code: String,
    val setup: Setup,
    val isSending: Boolean,
    val isLogging: Boolean,
    val agree: Boolean,
) : State {
    /**
     * An email of only spaces trims to empty, so canSend is false.
     */
    val canSend: Boolean get() = email.trim().isNotEmpty() && !isSending && agree
    val canLogin: Boolean get() = code.trim().isNotEmpty() && !isLogging
}
