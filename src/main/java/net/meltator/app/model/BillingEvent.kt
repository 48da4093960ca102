/*
 * Billing screen events; Load and Refresh both reload from page zero.
 */
package net.meltator.app.model

sealed class BillingEvent : Event {
    object Load : BillingEvent()
    object Refresh : BillingEvent()
    object LoadNext : BillingEvent()
}
