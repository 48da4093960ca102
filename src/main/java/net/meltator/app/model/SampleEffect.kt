/*
 * One-time effect that carries a text message for the sample screen.
 */
package net.meltator.app.model

sealed class SampleEffect : Effect {
    data class Message(val msg: String) : SampleEffect()
}
