/*
 * Sample screen state whose sample stays null until a fetch succeeds.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.Sample

data class SampleState(
    val sample: Sample?,
    val isLoading: Boolean,
) : State
