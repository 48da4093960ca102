/*
 * Login outcomes sent as effects: success, service unavailable, too many requests, or a text
 * message.
 */
package net.meltator.app.model

sealed class LoginEffect : Effect {
    object Logged : LoginEffect()
    object ServiceUnavailable : LoginEffect()
    object TooManyRequests : LoginEffect()
    data class Message(val msg: String) : LoginEffect()
}
