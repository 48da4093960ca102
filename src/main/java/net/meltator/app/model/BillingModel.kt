/*
 * View model for a paged billing list: Load and Refresh restart at page zero, LoadNext appends the
 * next page, and a page shorter than PAGE_SIZE stops further paging.
 */
package net.meltator.app.model

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.repository.BillingRepository

@HiltViewModel
class BillingModel @Inject constructor(
    private val billingRepository: BillingRepository
) : BaseModel<BillingState, BillingEvent, BillingEffect>() {

    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * isLoading starts true, so LoadNext does nothing until the first page has arrived.
     */
    override fun initialState(): BillingState {
        return BillingState(
            billing = emptyList(),
            isLoading = true,
            page = 0,
            isLoadingMore = false,
            hasMore = true
        )
    }

    override suspend fun eventHandler(event: BillingEvent) {
        when (event) {
            is BillingEvent.Load -> load()
            is BillingEvent.Refresh -> load()
            is BillingEvent.LoadNext -> loadNext()
        }
    }

    private suspend fun load() {
        viewModelScope.launch {
            update { it.copy(isLoading = true, page = 0, hasMore = true, isLoadingMore = false) }
            val billing = billingRepository.find(0, PAGE_SIZE).getOrDefault(listOf())
            // For example, 20 rows keep hasMore true and 7 rows set it false; a failed find yields
            // an empty list, which also ends paging.
            update { it.copy(billing = billing, isLoading = false, page = 0, hasMore = billing.size >= PAGE_SIZE) }
        }
    }

    private suspend fun loadNext() {
        val currentState = state.value
        // Skips while the first page or another page is loading, or once the last page has been
        // reached.
        if (!currentState.isLoading && !currentState.isLoadingMore && currentState.hasMore) {
            viewModelScope.launch {
                update { it.copy(isLoadingMore = true) }
                // The page number comes from the snapshot read before launching; after page 0 this
                // fetches page 1 and appends its rows to the list.
                val nextPage = currentState.page + 1
                val additionalBilling = billingRepository.find(nextPage, PAGE_SIZE).getOrDefault(listOf())
                update { state ->
                    state.copy(
                        billing = state.billing + additionalBilling,
                        page = nextPage,
                        isLoadingMore = false,
                        hasMore = additionalBilling.size >= PAGE_SIZE
                    )
                }
            }
        }
    }
}
