/*
 * Shows a message, using the given context, for each sample effect that a flow delivers.
 */
package net.meltator.app.screens

import android.content.Context

import kotlinx.coroutines.flow.FlowCollector

import net.meltator.app.model.SampleEffect
import net.meltator.app.utils.showMessage

internal class SampleEffectCollector(
    private val context: Context
) : FlowCollector<SampleEffect> {
    override suspend fun emit(value: SampleEffect) {
        // Message is the only effect type this collector handles.
        when (value) {
            is SampleEffect.Message -> {
                showMessage(context, value.msg)
            }
        }
    }
}
