/*
 * One-off billing effects; Message carries text to show.
 */
package net.meltator.app.model

sealed class BillingEffect : Effect {

    data class Message(val msg: String) : BillingEffect()
}
