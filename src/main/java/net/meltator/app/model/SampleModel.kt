/*
 * Loads a sample by id when Open arrives and answers Copied with a "Copied" message effect.
 * Loading runs in viewModelScope and sets isLoading on before the repository fetch and off after
 * it. A failed fetch leaves the previous sample in place.
 */
package net.meltator.app.model

import android.util.Log
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.launch
import net.meltator.app.core.repository.SampleRepository

@HiltViewModel
class SampleModel @Inject constructor(
    private val sampleRepository: SampleRepository
) : BaseModel<SampleState, SampleEvent, SampleEffect>() {

    /**
     * isLoading starts as true, so the screen shows loading before the first Open arrives.
     */
    override fun initialState() = SampleState(null, true)

    override suspend fun eventHandler(event: SampleEvent) {
        when (event) {
            is SampleEvent.Open -> {
                load(event.id)
                // load only launches a coroutine, so this log line can run before the fetch
                // finishes.
                Log.i("======", "Sample id is ${event.id}")
            }

            SampleEvent.Copied -> {
                send(SampleEffect.Message("Copied"))
            }
        }
    }

    private suspend fun load(id: Long) {
        viewModelScope.launch {
            update {
                it.copy(isLoading = true)
            }
            val sample = sampleRepository.getById(id).getOrNull()
            if (sample != null) {
                update {
                    it.copy(sample = sample)
                }
            }
            update {
                it.copy(isLoading = false)
            }
        }
    }
}
