/*
 * Passes paging requests for billing records straight to the billing service, with page and limit
 * unchanged and no checks or error handling added.
 */
package net.meltator.app.core.repository

import jakarta.inject.Inject
import jakarta.inject.Singleton
import net.meltator.app.core.entity.Billing
import net.meltator.app.core.service.BillingService

@Singleton
class BillingRepository @Inject constructor(
    private val service: BillingService,
) {
    suspend fun find(page: Int, limit: Int): Result<List<Billing>> {
        return service.find(page, limit)
    }
}
