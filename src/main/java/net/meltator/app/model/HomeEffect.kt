/*
 * One-off home screen effects; only a text message is defined.
 */
package net.meltator.app.model

sealed class HomeEffect : Effect {
    data class Message(val msg: String) : HomeEffect()
}
