/*
 * Holds billing entries, a page number and three loading flags as one immutable State value.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.Billing

data class BillingState(
    val billing: List<Billing>,
    val isLoading: Boolean,
    val page: Int,
    val isLoadingMore: Boolean,
    val hasMore: Boolean
) : State
