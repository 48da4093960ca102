/*
 * One-shot profile screen outputs: a text message or a logout signal.
 */
package net.meltator.app.model

sealed class ProfileEffect : Effect {
    data class Message(val msg: String) : ProfileEffect()
    object Logout : ProfileEffect()
}
