/*
 * Holds the home screen's file and sample lists, each replaced wholesale through copy.
 */
package net.meltator.app.model

import net.meltator.app.core.entity.File
import net.meltator.app.core.entity.Sample

data class HomeState(
    val files: List<File>,
    val samples: List<Sample>
) : State
