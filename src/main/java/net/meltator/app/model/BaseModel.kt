/*
 * Base for screen view models with a one-way flow: the UI calls emit, events pass through a shared
 * flow to eventHandler, handlers change state through update, and one-off effects go out through
 * send.
 */
package net.meltator.app.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

abstract class BaseModel<S : State, E : Event, F : Effect>() : ViewModel() {

    /**
     * The lazy delegate defers initialState() until first access, since a subclass's fields are
     * not set while this base constructor runs.
     */
    private val _state by lazy { MutableStateFlow(initialState()) }
    val state: StateFlow<S> by lazy { _state }

    /**
     * Has no buffer, so each emit suspends until the collector started in init takes the event.
     */
    private val _event = MutableSharedFlow<E>()

    private val _effect = MutableSharedFlow<F>()
    /**
     * Having no replay, this flow drops effects sent while nothing collects it.
     */
    val effect: Flow<F> = _effect

    init {
        subscribe()
    }

    private fun subscribe() {
        viewModelScope.launch {
            // reduce launches each handler in its own coroutine, so handlers may overlap.
            _event.collect { reduce(it) }
        }
    }

    fun emit(event: E) {
        viewModelScope.launch {
            _event.emit(event)
        }
    }

    protected fun update(copy: (S) -> S) {
        _state.update { copy(_state.value) }
    }

    internal fun reduce(event: E) {
        viewModelScope.launch {
            eventHandler(event)
        }
    }

    fun send(effect: F) {
        viewModelScope.launch {
            _effect.emit(effect)
        }
    }

    protected abstract suspend fun eventHandler(event: E)

    protected abstract fun initialState(): S
}
